/*
 * Holds process-wide singletons created once in onCreate and handed out through static getters:
 * the application context, one OkHttpClient with a disk cache and an authenticator, the
 * AuthenticationService, an Otto bus and a cookie manager backed by a persistent store. Device and
 * app identifiers are read before the services are built, because decorateUrlWithAppId, which
 * services call from their field initializers, appends the app id and version to request URLs.
 * Authentication challenges from the client become bus events rather than retries, and
 * checkAuthStatus waits for connectivity before asking the server whether the session is still
 * valid.
 */
package com.dorletra.childsplayel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.dorletra.childsplayel.data.api.AuthenticationService;
import com.dorletra.childsplayel.data.api.model.BusEvent;
import com.dorletra.childsplayel.data.http.PersistentCookieStore;
import com.dorletra.childsplayel.data.storage.LogoManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.Proxy;

public class Application extends android.app.Application {

    public static boolean onHomeScreen = false;

    /**
     * Set in onCreate; every static getter here returns null if called before the application
     * object has been created.
     */
    private static Context context;
    private static OkHttpClient okHttpClient;
    private static AuthenticationService authenticationService;
    private static Bus bus;
    private static CookieManager cookieManager;
    private static String androidId;
    private static String appId;
    private static String appVersionName;

    @Override
    public void onCreate() {
        super.onCreate();
        // LeakCanary
        LeakCanary.install(this);

        // Context
        context = getApplicationContext();

        // Core
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        appId = context.getResources().getString(R.string.app_code);
        // If the package lookup fails, appVersionName stays null and decorateUrlWithAppId then
        // appends the text "version=null".
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Services
        okHttpClient = new OkHttpClient();
        // Must follow the OkHttpClient creation and the id lookups, since AuthenticationService
        // reads the client and builds its decorated URLs in its field initializers.
        authenticationService = new AuthenticationService();
        // ThreadEnforcer.ANY lets events be posted from OkHttp's background threads, where the
        // authenticator below runs.
        bus = new Bus(ThreadEnforcer.ANY);
        cookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
        // Installed as the process-wide default handler, so code that reads
        // CookieHandler.getDefault() shares this persisted store, including the session cookie
        // used by the authentication requests.
        CookieHandler.setDefault(cookieManager);

        this.configureOkHttp();
    }

    protected void configureOkHttp() {
        // 10 MB response cache
        okHttpClient.setCache(new Cache(context.getCacheDir(), 10485760L));

        // Both methods return null, which tells OkHttp not to retry, so the challenged response
        // reaches the caller while subscribers learn of it through the bus.
        okHttpClient.setAuthenticator(new Authenticator() {
            @Override
            public Request authenticate(Proxy proxy, Response response) throws IOException {
                // Only a 401 posts AUTH_401; any other challenge on this path is passed back
                // without an event.
                if(response.code() == 401) {
                    bus.post(new BusEvent(Constants.BUS_EVENTS.AUTH_401, "", null));
                }
                return null;
            }

            @Override
            public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
                bus.post(new BusEvent(Constants.BUS_EVENTS.AUTH_407, "", null));
                return null;
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static AuthenticationService getAuthenticationService() {
        return authenticationService;
    }

    public static Bus getBus() {
        return bus;
    }

    public static CookieManager getCookieManager() {
        return cookieManager;
    }

    public static boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when there is no active network; a connection still being set up counts as
        // available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppVersionName() {
        return appVersionName;
    }

    public static String decorateUrlWithAppId(String url) {
        url = (!url.contains("?")) ? url + "?" : url + "&";
        return url + "appId=" + getAppId() + "&version=" + getAppVersionName();
    }

    public static void checkAuthStatus(final AuthenticationService.OnAuthResponseListener authResponseListener) {
        // While offline it shows a toast and schedules itself again after the resource-defined
        // delay, repeating until a connection appears; the listener is only called once a request
        // has been sent.
        if(!hasNetworkConnection()) {
            Toast.makeText(getContext(), getContext().getResources().getText(R.string.error_no_network_connectivity), Toast.LENGTH_LONG).show();
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a thread that has one, such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Application.checkAuthStatus(authResponseListener);
                }
            }, getContext().getResources().getInteger(R.integer.launcher_auth_status_retry));
        } else {
            Application.getAuthenticationService().checkAuthState(authResponseListener);
        }
    }

    public static void onLogOut() {
        // Clears the logo manager's state when the user logs out.
        LogoManager.INSTANCE.reset();
    }

}
