/*
 * Mirrors cookies between an in-memory java.net cookie store, which answers every lookup, and a
 * private SharedPreferences file that holds one JSON string per cookie. The constructor rebuilds
 * the memory store from that file. add, remove and removeAll write to both, while get, getCookies
 * and getURIs read memory only. Entries are keyed by name, domain and path, so setting a cookie
 * again replaces its saved entry.
 */
package com.dorletra.childsplayel.data.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorletra.childsplayel.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * Cookie store that keeps every cookie in SharedPreferences as well as in memory, so the session
 * cookie outlives a restart of the app. Cookies are restored without their expiry; the server
 * decides when a session ends.
 */
public class PersistentCookieStore implements CookieStore {

    /**
     * The store of a fresh CookieManager, used here only as the in-memory list that this class
     * keeps on disk as well.
     */
    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences preferences;

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences(Constants.SHARED_PREFS_COOKIES_KEY, Context.MODE_PRIVATE);
        // Each value is read as a JSON string written by add. An entry that fails to parse or
        // lacks a key is logged and skipped, so one bad entry does not stop the rest from loading.
        for (Object value : preferences.getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) value);
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.getString("domain"));
                cookie.setPath(json.getString("path"));
                cookie.setSecure(json.getBoolean("secure"));
                cookie.setVersion(json.getInt("version"));
                // The saved request URI is restored with the cookie, so get(uri) matches it as it
                // did before the restart.
                store.add(URI.create(json.getString("uri")), cookie);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        // A cookie that has already expired is the server's way of deleting it.
        if (cookie.hasExpired()) {
            // The same key as add is used, so the saved copy goes and the deleted cookie does not
            // return on the next start.
            preferences.edit().remove(key(cookie)).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("uri", uri.toString())
                    .put("name", cookie.getName())
                    .put("value", cookie.getValue())
                    .put("domain", cookie.getDomain())
                    .put("path", cookie.getPath())
                    .put("secure", cookie.getSecure())
                    .put("version", cookie.getVersion());
            preferences.edit().putString(key(cookie), json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // The saved entry is removed whether or not memory held the cookie, and the result comes
        // from the memory store only.
        preferences.edit().remove(key(cookie)).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        preferences.edit().clear().apply();
        return store.removeAll();
    }

    private String key(HttpCookie cookie) {
        return cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
    }
}
