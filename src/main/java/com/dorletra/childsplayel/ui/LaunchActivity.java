package com.dorletra.childsplayel.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.data.api.AuthenticationService;
import com.dorletra.childsplayel.data.api.model.AuthenticationResult;

/**
 * Entry point that sends the user to login or to the main screen based on auth status. The check
 * runs again on every resume. It finishes when it opens login, so back there leaves the app.
 */
public class LaunchActivity extends SingleFragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        Application.checkAuthStatus(new AuthenticationService.OnAuthResponseListener() {
            @Override
            public void onAuthResponse(AuthenticationResult response) {
                if (!response.result) {
                    goLogin();
                } else {
                    goMain();
                }
            }
        });
    }

    @Override
    protected Fragment createFragment() {
        return new LaunchFragment();
    }

    private void goLogin() {
        startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
        finish();
    }

    private void goMain() {
        // The home screen is already under this activity, so finishing it returns there without
        // starting a second MainActivity. The flag is cleared so the next launch starts one.
        if (Application.onHomeScreen) {
            Application.onHomeScreen = false;
            finish();
        } else {
            startActivity(new Intent(LaunchActivity.this, MainActivity.class));
        }
    }
}
