/*
 * Hosts LoginFragment. Once it reports a login, this sends the current Firebase token to the
 * server and opens MainActivity, staying on the back stack itself.
 */
package com.dorletra.childsplayel.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dorletra.childsplayel.service.FirebaseInstanceIDService;

public class LoginActivity extends SingleFragmentActivity implements LoginFragment.OnLoginListener {
    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }

    @Override
    public void onLogin() {
        FirebaseInstanceIDService.sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
    }
}
