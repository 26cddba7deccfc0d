/*
 * Builds and keeps the list of home-screen menu items as a single enum instance. The list starts
 * from a JSON file bundled as a raw resource, loadNewMenuItems adds buttons fetched from the
 * server, and fetchNotifications writes per-item notification counts fetched from another
 * endpoint. Network work runs on OkHttp threads, while every change to the list and each listener
 * call happens on the main thread through a Handler. Listeners are only called after a successful
 * parse; failures are printed and nothing is reported.
 */
package com.dorletra.childsplayel.data.api;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.Constants;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.data.api.model.MenuItem;
import com.dorletra.childsplayel.data.api.model.NewMenuItem;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public enum MenuService {

    /**
     * Created on first access, which reads Application's context and client, so it must not be
     * touched before Application.onCreate has run.
     */
    INSTANCE;

    public interface OnMenuNotificationsResponseListener {
        void onMenuNotificationsResponse();
    }

    private final OkHttpClient client = Application.getOkHttpClient();
    private final String menuNotificationsUrl = Application.decorateUrlWithAppId(Constants.HTTP_BASE_URL + Constants.HTTP_MENU_NOTIFICATIONS_PATH);
    protected String getButtonsUrl = Constants.HTTP_BASE_URL+Constants.HTTP_GET_BUTTONS;
    private ArrayList<MenuItem> menuItems = new ArrayList<>();

    /**
     * An IOException while reading the bundled menu is printed and leaves the list empty.
     */
    MenuService() {
        try {
            this.loadMenuItems();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadMenuItems() throws IOException {

        InputStream inputStream = Application.getContext().getResources().openRawResource(R.raw.menu);
        byte[] buffer = new byte[inputStream.available()];
        while (inputStream.read(buffer) != -1) {
        }
        inputStream.close();
        String menuText = new String(buffer, "UTF-8");

        Type listMenuItemType = new TypeToken<List<MenuItem>>() {
        }.getType();
        // Gson maps the JSON array in the file onto MenuItem objects, which are appended in file
        // order.
        menuItems.addAll(new Gson().<List<MenuItem>>fromJson(menuText, listMenuItemType));
    }

    /**
     * Fetches third-party buttons, converts each to a MenuItem and inserts it in front of the last
     * "Feedback" item.
     */
    public void loadNewMenuItems(final OnMenuNotificationsResponseListener onMenuNotificationsResponseListener) {

        final Request request = new Request.Builder()
                .url(getButtonsUrl)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            Handler mainHandler = new Handler(Application.getContext().getMainLooper());

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) {
                // The response is parsed on the OkHttp thread; the list that UI readers of
                // getMenuItems hold is changed on the main thread, before they are notified.
                Type listNewMenuItemType = new TypeToken<List<NewMenuItem>>() {
                }.getType();
                final List<NewMenuItem> newMenuItems = new ArrayList<>();
                try {
                    // If reading the body fails, the exception is printed and the listener is
                    // never called.
                    newMenuItems.addAll(new Gson().<List<NewMenuItem>>fromJson(response.body().string(), listNewMenuItemType));

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stays 0 when no item text contains "Feedback", so new items then go
                            // to the front of the list.
                            int feedBackIndex =0;

                            // New items are inserted at the position of the last "Feedback" entry
                            for(int i=menuItems.size()-1;i>=0;i--){
                                if(menuItems.get(i).text.contains("Feedback")){
                                    feedBackIndex=i;
                                    break;
                                }
                            }

                            // Each insertion uses the same index, so the new items end up in
                            // reverse order: for [A, Feedback, B] with new X then Y, the index is
                            // 1, giving [A, X, Feedback, B] and then [A, Y, X, Feedback, B].
                            for (int i=0; i<newMenuItems.size(); i++) {
                                NewMenuItem newItem = newMenuItems.get(i);
                                MenuItem item = new MenuItem(newItem.getBtnImgUrl(), newItem.getBtnCaption(), newItem.getBtnCaptionColour(), newItem.getAppLinkUrl().replace(Constants.HTTP_BASE_URL,""));

                                // Skips an item already in the list as judged by MenuItem.equals,
                                // so repeated fetches can avoid duplicate entries.
                                if(!menuItems.contains(item)) {
                                    menuItems.add(feedBackIndex, item);
                                }

                            }

                            onMenuNotificationsResponseListener.onMenuNotificationsResponse();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void fetchNotifications(final OnMenuNotificationsResponseListener onMenuNotificationsResponseListener) {

        final Handler mainHandler = new Handler(Application.getContext().getMainLooper());
        final Request request = new Request.Builder()
                .url(menuNotificationsUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Expects a JSON object of objects holding string values; the "notices" entry
                // supplies the counts.
                String responseBody = response.body().string();
                Type notificationsType = new TypeToken<Map<String, Map<String, String>>>() {
                }.getType();
                final Map<String, Map<String, String>> notifications = new Gson().<Map<String, Map<String, String>>>fromJson(responseBody, notificationsType);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Counts are written on the main thread, where the UI reads them.
                        setMenuItemNotifications(notifications);
                        onMenuNotificationsResponseListener.onMenuNotificationsResponse();
                    }
                });
            }
        });
    }

    private void setMenuItemNotifications(final Map<String, Map<String, String>> notifications) {
        for (MenuItem menuItem : menuItems) {
            // Builds the key from the item text without spaces and in lower case, so "Parent Mail"
            // is looked up as "parentmail".
            String noticesKey = menuItem.text.replace(" ", "").toLowerCase();
            String notificationsCount = notifications.get("notices").get(noticesKey);
            // Items with no matching key keep their previous count; a value that is not a base-10
            // integer throws NumberFormatException.
            if (notificationsCount != null) {
                menuItem.notifications = Integer.parseInt(notificationsCount, 10);
            }
        }
    }

    /**
     * Returns the live list itself, which callbacks change in place on the main thread.
     */
    public ArrayList<MenuItem> getMenuItems() {
        return menuItems;
    }
}
