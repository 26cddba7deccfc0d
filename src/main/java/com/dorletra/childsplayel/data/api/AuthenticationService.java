/*
 * Talks to the server's authentication endpoints and keeps the last known login state in
 * isAuthenticated. Login and logout post forms to the base URL, and checkAuthState sends a GET to
 * the is-authenticated path; all three go through the shared OkHttpClient, so the session cookie
 * stored by the default cookie handler travels with each request. Results of login and
 * checkAuthState are handed to the listener on the main thread, where isAuthenticated is also
 * written. Logout only clears the local cookies once the server has answered or the request has
 * failed.
 */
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
 * One instance is created in Application.onCreate and shared through
 * Application.getAuthenticationService.
 */
public class AuthenticationService {

    public interface OnAuthResponseListener {
        void onAuthResponse(AuthenticationResult authenticationResult);
    }

    /**
     * Read during construction, so the instance must be created after Application has built its
     * client.
     */
    private final OkHttpClient client = Application.getOkHttpClient();
    /**
     * Only updated by login and checkAuthState responses, and read by PushTokenService before it
     * sends a token. Network failures leave the previous value, which a failed check reports.
     */
    protected boolean isAuthenticated = false;
    /**
     * The app id and version are captured when the object is constructed; later changes to them do
     * not reach these URLs.
     */
    protected String authenticationUrl = Application.decorateUrlWithAppId(Constants.HTTP_BASE_URL);
    protected String checkAuthenticationUrl = Application.decorateUrlWithAppId(Constants.HTTP_BASE_URL + Constants.HTTP_IS_AUTHENTICATED_PATH);

    /**
     * Sends email, password and device id as a form; any 2xx status counts as a successful login,
     * and anything else is reported with the invalid-login message.
     */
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

            // Callbacks run on an OkHttp worker thread, so results are posted through this
            // main-looper handler before the listener sees them.
            Handler mainHandler = new Handler(Application.getContext().getMainLooper());

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String message = Application.getContext().getResources().getString(R.string.error_api_response);
                        responseListener.onAuthResponse(new AuthenticationResult(false, message));
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // Only the status code is used, so the body is closed at once to release the
                // connection; the status stays readable afterwards.
                response.body().close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Written on the main thread, where PushTokenService reads it.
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

    /**
     * The request carries no body; the answer depends only on the status code of the response.
     */
    public void checkAuthState(final OnAuthResponseListener responseListener) {
        final Request request = new Request.Builder()
                .url(checkAuthenticationUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {

            Handler mainHandler = new Handler(Application.getContext().getMainLooper());

            @Override
            public void onFailure(Request request, IOException e) {
                // As in login, a network failure leaves isAuthenticated unchanged.
                e.printStackTrace();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onAuthResponse(new AuthenticationResult(isAuthenticated, ""));
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                response.body().close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-2xx answer, such as a 401, marks the session as logged out.
                        isAuthenticated = response.isSuccessful();
                        responseListener.onAuthResponse(new AuthenticationResult(response.isSuccessful(), ""));
                    }
                });
            }
        });
    }

    /**
     * Cookies are cleared locally once the logout request has been answered or has failed, so the
     * request goes out with the session cookie.
     */
    public void logout() {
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
                Application.getCookieManager().getCookieStore().removeAll();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // We're fired and forgotten here, we don't care what happens
                response.body().close();
                Application.getCookieManager().getCookieStore().removeAll();
            }
        });
    }

}
