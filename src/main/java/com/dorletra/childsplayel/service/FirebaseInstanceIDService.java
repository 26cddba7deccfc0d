/*
 * Receives Firebase instance ID token refreshes and sends each new token to the server through
 * PushTokenService. The outcome of the save is recorded in the default shared preferences under
 * GCMTokenSentToServer: true when the response reports success, false otherwise, with the server
 * message logged on failure.
 */
package com.dorletra.childsplayel.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.data.api.PushTokenService;
import com.dorletra.childsplayel.data.api.model.APIResponse;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "RegIntentService";
    private static final String SENT_TOKEN_TO_SERVER = "GCMTokenSentToServer";

    public FirebaseInstanceIDService() {}

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch new token
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        sendRegistrationToServer(token);
    }

    public static void sendRegistrationToServer(String token) {
        // The preferences are fetched up front so the listener can write the flag whenever the
        // save result arrives.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        new PushTokenService().save(token,
                new PushTokenService.OnSaveResponseListener() {
                    @Override
                    public void onSaveResponse(APIResponse response) {
                        Log.d(TAG, String.valueOf(response.success));
                        if (response.success) {
                            // apply updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
                        } else {
                            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
                            Log.d(TAG, "Token not saved on server: " + response.message);
                        }
                    }
                }
        );
    }
}
