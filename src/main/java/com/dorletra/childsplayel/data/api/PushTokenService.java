/*
 * Registers a push token with the server by posting it to the token path through the shared
 * OkHttpClient. Before sending, it checks the shared AuthenticationService's isAuthenticated flag
 * and answers at once with an error when the user is not logged in. Otherwise the server's answer
 * is turned into an APIResponse and passed to the listener on the main thread: success for any 2xx
 * status, and the generic API error message for other statuses or network failures.
 */
package com.dorletra.childsplayel.data.api;

import android.os.Handler;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.Constants;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.data.api.model.APIResponse;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class PushTokenService {

    public interface OnSaveResponseListener {
        void onSaveResponse(APIResponse apiResponse);
    }

    /**
     * Built when the service is constructed, so the app id and version must be known by then.
     */
    protected String tokenUrl = Application.decorateUrlWithAppId(Constants.HTTP_BASE_URL + Constants.HTTP_TOKEN_PATH);
    private final OkHttpClient client = Application.getOkHttpClient();

    public void save(final String token, final OnSaveResponseListener responseListener) {

        // Relies on the last login or checkAuthState result, not on a fresh server check; a
        // session that expired since then still passes this test.
        if(!Application.getAuthenticationService().isAuthenticated) {
            // Let's not make an unauthenticated request.
            String message = Application.getContext().getResources().getString(R.string.error_not_authenticated_push);
            // In this branch the listener runs synchronously on the caller's thread, before save
            // returns.
            responseListener.onSaveResponse(new APIResponse(false, message));

        } else {

            // Build request using passed token.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("token", token)
                    .build();
            final Request request = new Request.Builder()
                    .url(tokenUrl)
                    .post(formBody)
                    .build();

            // Send push token to server
            client.newCall(request).enqueue(new Callback() {

                // Created for each request so results reach the listener on the main thread, as in
                // AuthenticationService.
                Handler mainHandler = new Handler(Application.getContext().getMainLooper());

                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String message = Application.getContext().getResources().getString(R.string.error_api_response);
                            responseListener.onSaveResponse(new APIResponse(false, message));
                        }
                    });
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    // Only the status code decides the result, so the body is closed unread to
                    // free the connection.
                    response.body().close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String message = "";
                            if(!response.isSuccessful()) {
                                message = Application.getContext().getResources().getString(R.string.error_api_response);
                            }
                            responseListener.onSaveResponse(new APIResponse(response.isSuccessful(), message));
                        }
                    });
                }
            });

        }

    }


}
