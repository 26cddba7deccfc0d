package com.dorletra.childsplayel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.example.service.WebServiceStub;
import com.squareup.okhttp.OkHttpClient;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app as a device runs it, for the tests and the start: the device has an ANDROID_ID, a new
 * process starts off the home screen, and the app's two hosts reach the web service's stand-in.
 */
public class TestApplication extends Application {

    public static final String EMAIL = "parent@example.com";
    public static final String PASSWORD = "playtime";

    @Override
    public void onCreate() {
        // Set before super.onCreate, so anything the app reads at start already finds it.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // The app starts as a new process would, off the home screen.
        onHomeScreen = false;
        super.onCreate();
    }

    @Override
    protected void configureOkHttp() {
        // Adds to the client after the app's own setup has run.
        super.configureOkHttp();
        final int port = stub().port();
        OkHttpClient client = getOkHttpClient();
        // Every hostname resolves to loopback, so both of the app's hosts reach the stub.
        client.setDns(hostname -> List.of(InetAddress.getLoopbackAddress()));
        // Rewrites each request to plain http on the stub's port, keeping its host and path.
        client.interceptors().add(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().httpUrl().newBuilder().scheme("http").port(port).build())
                .build()));
    }

    public static WebServiceStub stub() {
        try {
            return WebServiceStub.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper, where the app's responses arrive, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Ten-second deadline from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the app asked the system for, once it has asked. */
    public static Intent awaitStartedActivity() {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so each call returns a later one.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    public static void signIn() {
        final boolean[] signedIn = new boolean[1];
        // The callback records only success, so a failed login ends in the await's timeout.
        getAuthenticationService().login(EMAIL, PASSWORD, result -> signedIn[0] = result.result);
        await(() -> signedIn[0]);
    }
}
