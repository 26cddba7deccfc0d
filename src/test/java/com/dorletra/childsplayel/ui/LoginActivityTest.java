/*
 * Exercises the login screen through its real views. It types into the email and password fields,
 * clicks the buttons, and watches what the app asks the system to open or what text appears in the
 * error view. The stub web service accepts TestApplication's EMAIL and PASSWORD and refuses other
 * values. One test also rebuilds the cookie handling from saved preferences to show that a session
 * outlives a restart.
 */
package com.dorletra.childsplayel.ui;

import static com.dorletra.childsplayel.TestApplication.EMAIL;
import static com.dorletra.childsplayel.TestApplication.PASSWORD;
import static com.dorletra.childsplayel.TestApplication.await;
import static com.dorletra.childsplayel.TestApplication.awaitStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.TestApplication;
import com.dorletra.childsplayel.data.http.PersistentCookieStore;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.UnknownHostException;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity logIn(String email, String password) {
        // The activity is built through setup, so the fields exist before text is typed. The click
        // only starts the request, and each caller waits for its outcome.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void signInSendsThePushTokenOpensMainAndLastsAcrossAStart() {
        // A successful login must both open the main activity and send the push token, so the test
        // waits for each in turn.
        logIn(EMAIL, PASSWORD);

        assertEquals(MainActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        await(() -> preferences.getBoolean("GCMTokenSentToServer", false));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), TestApplication.stub().tokens.get(EMAIL));

        // A new start of the app reads its cookies back from the preferences.
        CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(Application.getContext()), CookiePolicy.ACCEPT_ALL));
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(MainActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    private String awaitError(LoginActivity activity) {
        TextView error = (TextView) activity.findViewById(R.id.login_error);
        // Login clears the error view before sending, so any text in it means the reply has
        // arrived.
        await(() -> error.getText().length() > 0);
        return error.getText().toString();
    }

    @Test
    public void wrongPasswordOrAnUnreachableServiceShowsTheErrorOnTheForm() {
        LoginActivity activity = logIn(EMAIL, "wrong");
        // The service rejects the wrong password, and the form shows the invalid-login string from
        // the reply.
        assertEquals(activity.getString(R.string.error_invalid_login), awaitError(activity));

        // With lookups failing, the request never reaches the server, so the form shows the
        // general API-response error instead.
        Application.getOkHttpClient().setDns(hostname -> {
            throw new UnknownHostException(hostname);
        });
        activity = logIn(EMAIL, PASSWORD);
        assertEquals(activity.getString(R.string.error_api_response), awaitError(activity));
        // A failed login starts no activity, so no request is left pending.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void opensTheAccountAndPasswordPagesInTheBrowser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.login_need_account).performClick();
        // Each click gets its own wait, so the two intents are read in the order they were
        // clicked.
        Intent needAccount = awaitStartedActivity();
        activity.findViewById(R.id.login_forgotten_password).performClick();
        Intent forgottenPassword = awaitStartedActivity();

        assertEquals(Intent.ACTION_VIEW, needAccount.getAction());
        // The expected URLs are the base URL with each page's path joined on, so they depend on
        // the values in Constants.
        assertEquals("https://service.example/request-access/", needAccount.getDataString());
        assertEquals("https://service.example/forgotten-password/", forgottenPassword.getDataString());
    }
}
