/*
 * Builds the login form and wires three buttons. One sends the typed email and password to the
 * authentication service, and the other two open pages on the service's website in a browser. The
 * login reply arrives through a callback, which either hands control to the host's listener or
 * writes the reply's message into the error view. The listener is captured in onAttach, which runs
 * before the view exists, so it is set by the time a button can be clicked.
 */
package com.dorletra.childsplayel.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.Constants;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.data.api.AuthenticationService;
import com.dorletra.childsplayel.data.api.model.AuthenticationResult;

/**
 * Login form. The hosting activity must implement OnLoginListener, which is told once the login
 * succeeds; a failed login shows the result's message on the form.
 */
public class LoginFragment extends Fragment {

    public interface OnLoginListener {
        void onLogin();
    }

    private OnLoginListener mListener;

    private EditText mEmailView;
    private EditText mPasswordView;
    private TextView mErrorView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails when the fragment is attached rather than at the first successful
            // login, and the rethrown exception names the interface the host lacks.
            mListener = (OnLoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement OnLoginListener.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        mEmailView = (EditText) rootView.findViewById(R.id.login_email);
        mPasswordView = (EditText) rootView.findViewById(R.id.login_password);
        mErrorView = (TextView) rootView.findViewById(R.id.login_error);

        rootView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        rootView.findViewById(R.id.login_need_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInBrowser(Constants.HTTP_NEED_ACCOUNT_PATH);
            }
        });
        rootView.findViewById(R.id.login_forgotten_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInBrowser(Constants.HTTP_FORGOTTEN_PASSWORD_PATH);
            }
        });

        return rootView;
    }

    private void login() {
        // The old error is cleared first, so any message shown after this click belongs to this
        // attempt.
        mErrorView.setText("");
        // Both fields are read at click time and sent as they are, empty strings included; no
        // check happens here.
        Application.getAuthenticationService().login(mEmailView.getText().toString(), mPasswordView.getText().toString(),
                new AuthenticationService.OnAuthResponseListener() {
                    @Override
                    public void onAuthResponse(AuthenticationResult authenticationResult) {
                        // This runs whenever the service replies. A true result leaves the next
                        // screen to the activity, and any other result keeps the form open with
                        // the message.
                        if (authenticationResult.result) {
                            mListener.onLogin();
                        } else {
                            mErrorView.setText(authenticationResult.message);
                        }
                    }
                });
    }

    private void openInBrowser(String path) {
        // The URL is the base URL and the path joined as plain strings, and the page opens in
        // whichever app handles viewing that URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.HTTP_BASE_URL + path)));
    }
}
