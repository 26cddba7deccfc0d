package com.dorletra.childsplayel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.Constants;
import com.dorletra.childsplayel.data.model.Event;
import com.dorletra.childsplayel.service.EventService;

import java.net.HttpCookie;
import java.net.URI;

/**
 * Shows a menu item's page in the signed-in session. Pages can add an event to the calendar by
 * calling Android.addEvent(json) with the JSON that Event.fromJSON reads.
 */
public class WebViewFragment extends Fragment {

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        // A plain WebViewClient keeps link clicks inside this web view instead of passing them to
        // the browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Pages reach addEvent under the name Android; only methods marked @JavascriptInterface
        // are exposed to them.
        mWebView.addJavascriptInterface(this, "Android");
        return mWebView;
    }

    /**
     * Resolves the link against the service's base URL and hands the app's session cookies to the
     * web view before it loads the page.
     */
    public void setUrl(String url) {
        // A relative link such as "events/" joins the base URL; an absolute one stays as it is.
        String pageUrl = URI.create(Constants.HTTP_BASE_URL).resolve(url).toString();
        CookieManager webCookies = CookieManager.getInstance();
        for (HttpCookie cookie : Application.getCookieManager().getCookieStore().get(URI.create(pageUrl))) {
            // Cookies are chosen by the page URL but always set for the base URL. mWebView exists
            // only after onCreateView, so setUrl must come later.
            webCookies.setCookie(Constants.HTTP_BASE_URL, cookie.toString());
        }
        mWebView.loadUrl(pageUrl);
    }

    @JavascriptInterface
    public void addEvent(String json) {
        // Malformed JSON, or JSON that lacks a key, gives no event.
        Event event = Event.fromJSON(json);
        if (event != null) {
            Intent intent = new Intent(Application.getContext(), EventService.class);
            intent.putExtra(Event.PARCEL_KEY, event);
            Application.getContext().startService(intent);
        }
    }
}
