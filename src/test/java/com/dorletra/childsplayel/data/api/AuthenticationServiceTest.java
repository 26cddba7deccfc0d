/*
 * Checks the authentication service end to end against the stub web service that the test
 * application connects to. It covers saving the push token after sign-in, refusing it without a
 * session, ending the session at logout, and posting auth challenges on the app's bus. Each test
 * drives real asynchronous calls and waits on the main looper through TestApplication.await until
 * a reply or stored flag appears. The checks read state the app shares: the default preferences,
 * the cookie store and the OkHttp dispatcher.
 */
package com.dorletra.childsplayel.data.api;

import static com.dorletra.childsplayel.TestApplication.EMAIL;
import static com.dorletra.childsplayel.TestApplication.await;
import static com.dorletra.childsplayel.TestApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.Constants;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.TestApplication;
import com.dorletra.childsplayel.data.api.model.AuthenticationResult;
import com.dorletra.childsplayel.data.api.model.BusEvent;
import com.dorletra.childsplayel.service.FirebaseInstanceIDService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.squareup.okhttp.Request;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationServiceTest {

    /**
     * These preferences hold the "GCMTokenSentToServer" flag, which the token code sets once the
     * server has the token and clears when a send fails.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

    /**
     * Asks the server whether the current cookies form a session and waits for the reply. The
     * array lets the lambda store the result, and null means no reply has come yet.
     */
    private boolean signedIn() {
        final AuthenticationResult[] result = new AuthenticationResult[1];
        Application.getAuthenticationService().checkAuthState(r -> result[0] = r);
        await(() -> result[0] != null);
        return result[0].result;
    }

    @Test
    public void tokenRefreshSavesTheTokenWhenSignedIn() {
        signIn();
        Intent tokenEvent = new Intent(FirebaseInstanceIdService.TOKEN_EVENT);
        // Starting the service with the token-refresh action makes it send the current token, as a
        // real refresh would. The test then waits for the flag and checks that the stub recorded
        // the token under the signed-in email.
        Robolectric.buildService(FirebaseInstanceIDService.class, tokenEvent).create().startCommand(0, 1);

        await(() -> preferences.getBoolean("GCMTokenSentToServer", false));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), TestApplication.stub().tokens.get(EMAIL));
    }

    @Test
    public void tokenIsNotSentWhenNotSignedIn() {
        // The flag is set to true first, so the false read at the end shows that a failed send
        // clears it, not that it was never set.
        preferences.edit().putBoolean("GCMTokenSentToServer", true).apply();
        final String[] message = new String[1];
        // The assertion follows with no wait, so without a session the not-authenticated message
        // must reach the callback before save returns.
        new PushTokenService().save("token", response -> message[0] = response.message);

        assertEquals(Application.getContext().getString(R.string.error_not_authenticated_push), message[0]);
        FirebaseInstanceIDService.sendRegistrationToServer("token");
        assertFalse(preferences.getBoolean("GCMTokenSentToServer", true));
    }

    @Test
    public void logoutClearsTheCookiesAndEndsTheDevicesSession() {
        signIn();
        // The cookies are copied into a new list because logout empties the store and the old
        // cookies are needed afterwards.
        List<HttpCookie> cookies = new ArrayList<>(Application.getCookieManager().getCookieStore().getCookies());

        Application.getAuthenticationService().logout();
        // Logout's request runs asynchronously, and waiting until the dispatcher has no running
        // calls makes sure it has finished before the store is checked.
        await(() -> Application.getOkHttpClient().getDispatcher().getRunningCallCount() == 0);
        assertTrue(Application.getCookieManager().getCookieStore().getCookies().isEmpty());

        // If the old cookies are put back and still give no session, the server ended the session
        // itself and the device did more than forget the cookies.
        for (HttpCookie cookie : cookies) {
            Application.getCookieManager().getCookieStore().add(URI.create(Constants.HTTP_BASE_URL), cookie);
        }
        assertFalse(signedIn());
    }

    @Test
    public void challengesArePostedOnTheBus() throws Exception {
        final List<Constants.BUS_EVENTS> events = new ArrayList<>();
        Application.getBus().register(new Object() {
            @Subscribe
            public void onBusEvent(BusEvent event) {
                events.add(event.code);
            }
        });

        // Checking the state with no session gets a 401, which the app posts on the bus as
        // AUTH_401.
        assertFalse(signedIn());
        assertEquals(List.of(Constants.BUS_EVENTS.AUTH_401), events);

        // A proxy that asks for credentials.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The proxy answers every request with 407 and a Basic challenge, which the app is
        // expected to report as AUTH_407.
        proxy.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
            exchange.sendResponseHeaders(407, -1);
            exchange.close();
        });
        proxy.start();
        try {
            // The clone keeps the shared client's settings but sends only this request through the
            // proxy, leaving the shared client unchanged.
            Application.getOkHttpClient().clone()
                    .setProxy(new Proxy(Proxy.Type.HTTP, proxy.getAddress()))
                    .newCall(new Request.Builder().url(Constants.HTTP_BASE_URL).build()).execute();
        } finally {
            proxy.stop(0);
        }
        // The events must arrive in this order with nothing extra, so the 407 adds one event and
        // does not repeat the earlier 401.
        assertEquals(List.of(Constants.BUS_EVENTS.AUTH_401, Constants.BUS_EVENTS.AUTH_407), events);
    }
}
