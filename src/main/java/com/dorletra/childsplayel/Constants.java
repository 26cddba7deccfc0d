/*
 * Shared constants: the bus event types posted for authentication challenges, the preference key
 * for stored cookies, and the server host with paths that callers append to HTTP_BASE_URL.
 */
package com.dorletra.childsplayel;

public class Constants {

    /**
     * AUTH_401 is posted by Application's authenticator for a 401 response, AUTH_407 for any proxy
     * challenge.
     */
    public enum BUS_EVENTS {
        AUTH_401,
        AUTH_407
    }

    public static final String SHARED_PREFS_COOKIES_KEY = "COOKIES";

    public static final String HTTP_HOST = "service.example";
    public static final String HTTP_BASE_URL = "https://" + HTTP_HOST + "/";
    public static final String HTTP_IS_AUTHENTICATED_PATH = "is-authenticated.php";
    public static final String HTTP_MENU_NOTIFICATIONS_PATH = "get-homescreen-vars.php";
    public static final String HTTP_NEED_ACCOUNT_PATH = "request-access/";
    public static final String HTTP_FORGOTTEN_PASSWORD_PATH = "forgotten-password/";
    public static final String HTTP_TOKEN_PATH = "push/token-register-android.php";
    public static final String HTTP_CUSTOM_LOGO_PATH = "get-logo.php";

    /**
     * MenuService uses this path without decorateUrlWithAppId, so its requests carry no appId or
     * version parameters.
     */
    public static final String HTTP_GET_BUTTONS = "endpoints/get-3rd-party.php";


}
