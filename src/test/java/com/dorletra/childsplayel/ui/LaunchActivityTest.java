/*
 * Drives LaunchActivity through three outcomes. No session or an unreachable service leads to the
 * login activity, and a valid session leads to the main activity. A missing network leads to
 * toasts and retries until a network appears. No activity is really opened: each test reads the
 * intent the app asked the system for, through TestApplication.awaitStartedActivity.
 */
package com.dorletra.childsplayel.ui;

import static com.dorletra.childsplayel.TestApplication.awaitStartedActivity;
import static com.dorletra.childsplayel.TestApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.UnknownHostException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void opensLoginInItsPlaceWhenNotSignedInOrTheServiceCannotBeReached() {
        // setup runs create, start and resume, so the status check has begun by the time it
        // returns.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        // So that back on the sign-in screen leaves the app.
        assertTrue(launch.isFinishing());

        // Every host lookup now fails, so the second launch finds the service unreachable and must
        // still go to login.
        Application.getOkHttpClient().setDns(hostname -> {
            throw new UnknownHostException(hostname);
        });
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensMainWhenSignedInAndFinishesOntoAHomeScreenAlreadyUp() {
        signIn();
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(MainActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());

        // Marks the home screen as already shown. A pause and resume then make the launch activity
        // finish, and the activity clears the flag.
        Application.onHomeScreen = true;
        launch.pause().resume();
        TestApplication.await(() -> launch.get().isFinishing());
        assertFalse(Application.onHomeScreen);
    }

    @Test
    public void retriesWithoutNetworkUntilOneIsThere() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the launch activity reports the missing connection in a toast
        // instead of calling the service.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_network_connectivity), ShadowToast.getTextOfLatestToast());
        // The retry delay comes from a resource, so the test moves the looper's clock by exactly
        // that amount.
        int retry = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.launcher_auth_status_retry);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(retry));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // There are two toasts, one for the first attempt and one for the retry after the delay,
        // and no activity was started in between.
        assertEquals(2, ShadowToast.shownToastCount());

        // With the saved network restored, the next retry reaches the server, which has no
        // session, so login opens.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(retry));
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }
}
