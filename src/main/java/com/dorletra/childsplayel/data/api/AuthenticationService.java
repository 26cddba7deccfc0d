package com.dorletra.childsplayel.data.api;

import android.os.Handler;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.Constants;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.data.api.model.AuthenticationResult;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Its field initialisers call Application getters, so it can only be constructed after Application
 * has created the client and loaded appId and the version.
 */
public class AuthenticationService {

    public interface OnAuthResponseListener {
        void onAuthResponse(AuthenticationResult authenticationResult);
    }

    private final OkHttpClient client = Application.getOkHttpClient();
    /**
     * Only updated by login and checkAuthState responses, and read by PushTokenService before it
     * sends a token. Network failures leave the previous value.
     */
    protected boolean isAuthenticated = false;
    protected String authenticationUrl = Application.decorateUrlWithAppId(Constants.HTTP_BASE_URL);
    protected String checkAuthenticationUrl = Application.decorateUrlWithAppId(Constants.HTTP_BASE_URL + Constants.HTTP_IS_AUTHENTICATED_PATH);

    public void login(String email, String password, final OnAuthResponseListener responseListener) {
        RequestBody formBody = new FormEncodingBuilder()
                .add("action", "login")
                .add("source", "app")
                .add("email", email)
                .add("password", password)
                .add("device", Application.getAndroidId())
                .build();
        final Request request = new Request.Builder()
                .url(authenticationUrl)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            Handler mainHandler = new Handler(Application.getContext().getMainLooper());

            @Override
            public void onFailure(Request request, IOException e) {
                // On failure the listener is never called, so callers waiting for a result get no
                // callback.
                e.printStackTrace();
            }

            @Override
            public void onResponse(final Response response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread, so listeners and isAuthenticated are
                        // updated there. Any non-2xx response counts as a failed login.
                        isAuthenticated = response.isSuccessful();
                        String message = "";
                        if (!response.isSuccessful()) {
                            message = Application.getContext().getResources().getString(R.string.error_invalid_login);
                        }
                        responseListener.onAuthResponse(new AuthenticationResult(response.isSuccessful(), message));
                    }
                });
            }
        });
    }

    public void checkAuthState(final OnAuthResponseListener responseListener) {
        final Request request = new Request.Builder()
                .url(checkAuthenticationUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {

            Handler mainHandler = new Handler(Application.getContext().getMainLooper());

            @Override
            public void onFailure(Request request, IOException e) {
                // As in login, a network failure produces no listener callback and leaves
                // isAuthenticated unchanged.
                e.printStackTrace();
            }

            @Override
            public void onResponse(final Response response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isAuthenticated = response.isSuccessful();
                        responseListener.onAuthResponse(new AuthenticationResult(response.isSuccessful(), ""));
                    }
                });
            }
        });
    }

    /**
     * Cookies are cleared locally before the request is sent, so the logout request goes out
     * without the session cookie.
     */
    public void logout() {
        // Remove Cookies
        Application.getCookieManager().getCookieStore().removeAll();

        // Build logout request
        RequestBody formBody = new FormEncodingBuilder()
                .add("action", "logout")
                .add("source", "app")
                .add("device", Application.getAndroidId())
                .build();
        final Request request = new Request.Builder()
                .url(authenticationUrl)
                .post(formBody)
                .build();

        // Send logout request
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) {
                // We're fired and forgotten here, we don't care what happens
            }
        });
    }

}
