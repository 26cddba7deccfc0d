/*
 * Robolectric tests that drive MainActivity with a signed-in session against the shared menu held
 * by MenuService. Setup signs in and clears what earlier tests changed in that menu. It then
 * builds the activity in two stages, so the first grid adapter and a drawer observer are captured
 * before resume starts the refresh, and waits until that refresh has reached both. The helpers map
 * an item's text to its menu index. The grid leaves out menu item zero (Home), so a grid position
 * is the menu index minus one, while drawer positions equal menu indexes.
 */
package com.dorletra.childsplayel.ui;

import static com.dorletra.childsplayel.TestApplication.await;
import static com.dorletra.childsplayel.TestApplication.awaitStartedActivity;
import static com.dorletra.childsplayel.TestApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.Constants;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.data.api.MenuService;
import com.dorletra.childsplayel.data.api.model.MenuItem;
import com.dorletra.childsplayel.data.model.Event;
import com.dorletra.childsplayel.service.EventService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Setup and the refresh test edit this list directly and expect the activity's refresh to show
     * up in it, so it carries over between tests in the same process.
     */
    private final List<MenuItem> menu = MenuService.INSTANCE.getMenuItems();
    private MainActivity activity;
    /**
     * The grid adapter as it stood after create and start; setup waits until the grid holds a
     * different one, which shows the resume refresh rebuilt the grid.
     */
    private ListAdapter createdGridAdapter;
    /**
     * Counts change notifications from the drawer's first adapter, so a value above zero shows
     * refreshed data reached the drawer.
     */
    private int drawerRefreshes;

    @Before
    public void startSignedIn() {
        signIn();
        // MenuService lives for the whole run: take back what an earlier test's refresh added.
        menu.removeIf(item -> item.text.equals("Lunch Menu"));
        for (MenuItem item : menu) {
            // Badge counts left by an earlier test would otherwise survive, and the refresh test
            // expects exactly the count the new refresh brings.
            item.notifications = 0;
        }
        // Stops at start so the original adapter and the observer can be taken before resume
        // triggers the refresh.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        createdGridAdapter = grid().getAdapter();
        drawer().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                drawerRefreshes++;
            }
        });
        controller.postCreate(null).resume().visible();
        // Both conditions must hold, because the grid and the drawer are refreshed separately.
        await(() -> grid().getAdapter() != createdGridAdapter && drawerRefreshes > 0);
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.home_grid_view);
    }

    private ListView drawer() {
        return (ListView) activity.findViewById(R.id.navigation_drawer);
    }

    /**
     * Linear search by text: a duplicate gives its first index, and text that is absent gives -1.
     */
    private int indexOf(String text) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.get(i).text.equals(text)) return i;
        }
        return -1;
    }

    private View gridItem(String text) {
        // Shifts to the grid position. For example, menu index 2 becomes grid cell 1; Home (index
        // 0) gives -1, and absent text gives -2.
        return grid().getAdapter().getView(indexOf(text) - 1, null, grid());
    }

    private WebView page() {
        // The support library wraps a fragment's view in a frame of its own.
        ViewGroup fragmentFrame = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // Casts the frame's first child, so a page other than a WebView fails here with a
        // ClassCastException.
        return (WebView) fragmentFrame.getChildAt(0);
    }

    private WebView tapInGrid(String text) {
        int position = indexOf(text) - 1;
        // Passes the menu index as the item id. For example, menu index 5 gives position 4 and id
        // 5.
        grid().performItemClick(gridItem(text), position, position + 1);
        return page();
    }

    @Test
    public void homeShowsTheMenuGridAndTheCustomLogo() {
        assertFalse(activity.getActionBar().isShowing());
        // The grid holds one entry fewer than the menu, because Home is not shown there.
        assertEquals(menu.size() - 1, grid().getAdapter().getCount());
        View daily = gridItem("Daily Notes");
        assertEquals("Daily Notes", ((TextView) daily.findViewById(R.id.home_menu_item_image_text)).getText().toString());
        assertEquals(R.drawable.menu_notes,
                shadowOf(((ImageView) daily.findViewById(R.id.home_menu_item_image)).getDrawable()).getCreatedFromResId());

        // A scrolled grid hands a cell back for another item: it shows that item and its badge alone.
        View news = grid().getAdapter().getView(indexOf("News") - 1, gridItem("Daily Notes"), grid());
        assertEquals("News", ((TextView) news.findViewById(R.id.home_menu_item_image_text)).getText().toString());
        ImageView newsImage = (ImageView) news.findViewById(R.id.home_menu_item_image);
        assertEquals(R.drawable.menu_news, shadowOf(newsImage.getDrawable()).getCreatedFromResId());
        // A single child means the recycled cell lost any badge it carried before, since News has
        // no count.
        assertEquals(1, ((ViewGroup) newsImage.getParent()).getChildCount());

        // The stand-in's logo is 200 pixels wide, the bundled one 240.
        ImageView logo = (ImageView) activity.findViewById(R.id.home_logo);
        await(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 200);
        // The fetched logo is also saved to a private file named custom-logo.
        assertTrue(Application.getContext().getFileStreamPath("custom-logo").exists());
    }

    @Test
    public void resumeAddsTheExtraButtonsAndBadgesTheCounts() throws InterruptedException {
        // The refresh places the extra button directly before Feedback.
        assertEquals(indexOf("Feedback") - 1, indexOf("Lunch Menu"));
        assertEquals("lunch-menu/", menu.get(indexOf("Lunch Menu")).url);
        assertEquals(3, menu.get(indexOf("Daily Notes")).notifications);

        ViewGroup dailyImage = (ViewGroup) gridItem("Daily Notes").findViewById(R.id.home_menu_item_image).getParent();
        // The badge sits beside the image as the second child of the image's parent.
        assertEquals("3", ((BadgeView) dailyImage.getChildAt(1)).getText().toString());
        ViewGroup newsImage = (ViewGroup) gridItem("News").findViewById(R.id.home_menu_item_image).getParent();
        assertEquals(1, newsImage.getChildCount());

        // The next refresh hands the menu to the main thread before it changes it.
        await(() -> Application.getContext().getFileStreamPath("custom-logo").exists());
        // Removed before the refresh so its return can be observed.
        menu.remove(indexOf("Lunch Menu"));
        MenuService.INSTANCE.loadNewMenuItems(() -> { });
        // Polls for up to 1000 × 10 ms = 10 s, stopping as soon as the main looper has queued
        // work, which is the refresh's hand-off.
        for (int wait = 0; wait < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
            Thread.sleep(10);
        }
        // The item is still absent, because the change waits on the main thread instead of being
        // applied on the refresh thread.
        assertEquals(-1, indexOf("Lunch Menu"));
        await(() -> indexOf("Lunch Menu") >= 0);
    }

    @Test
    public void anItemShowsItsPageInTheSessionAndItemZeroGoesHome() {
        WebView page = tapInGrid("Daily Notes");

        // The page address is the service base plus the item's path.
        assertEquals("https://service.example/daily-notes/", shadowOf(page).getLastLoadedUrl());
        // The WebView shares the sign-in session, because the cookie store holds it for the base
        // URL.
        assertTrue(CookieManager.getInstance().getCookie(Constants.HTTP_BASE_URL).startsWith("session="));
        assertEquals("Daily Notes", activity.getActionBar().getTitle());
        assertTrue(activity.getActionBar().isShowing());

        // Selecting item zero swaps the page back for the grid and hides the action bar again.
        activity.onMenuItemSelected(0);
        assertNotNull(activity.findViewById(R.id.home_grid_view));
        assertFalse(activity.getActionBar().isShowing());
        // Waits for in-flight calls, so a late session check that opened the login screen would be
        // caught next.
        await(() -> Application.getOkHttpClient().getDispatcher().getRunningCallCount() == 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aChangeOfItemAfterTheSessionEndedLogsOut() {
        await(() -> Application.getContext().getFileStreamPath("custom-logo").exists());
        // Ends the session on the server, so the next change of item finds it invalid.
        Application.getAuthenticationService().logout();
        await(() -> Application.getOkHttpClient().getDispatcher().getRunningCallCount() == 0);

        tapInGrid("News");

        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        // Logging out deletes the saved logo file.
        assertFalse(Application.getContext().getFileStreamPath("custom-logo").exists());
    }

    /** Runs the frames that move the drawer, as drawing them on a device would. */
    private static void settle(DrawerLayout drawerLayout) {
        // Sixty 16 ms frames advance about 960 ms of looper time, and computeScroll moves the
        // drawer animation one step each frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    @Test
    public void drawerListsEveryItemAndATapSelectsItAndClosesIt() {
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ListView drawer = drawer();
        assertEquals(menu.size(), drawer.getAdapter().getCount());
        assertEquals("Home", ((TextView) drawer.getAdapter().getView(0, null, drawer)).getText().toString());
        drawerLayout.openDrawer(drawer);
        settle(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(drawer));

        int calendar = indexOf("Calendar");
        // Drawer positions match menu indexes directly, with Home at 0, so the position doubles as
        // the id.
        drawer.performItemClick(drawer.getAdapter().getView(calendar, null, drawer), calendar, calendar);
        settle(drawerLayout);

        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertEquals(calendar, drawer.getCheckedItemPosition());
        assertEquals("https://service.example/calendar/", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void aPageAddsAnEventToTheCalendar() {
        // The page exposes the fragment itself to JavaScript under the name Android.
        WebViewFragment bridge = (WebViewFragment) shadowOf(tapInGrid("Calendar")).getJavascriptInterface("Android");
        bridge.addEvent("{\"startDate\": \"2026-12-24T10:00:00.000+0000\", \"endDate\": \"2026-12-24T12:00:00.000+0000\","
                + " \"title\": \"Carols\", \"location\": \"Hall\", \"notes\": \"Bring a lantern\"}");

        // addEvent only starts EventService with the parsed Event; the calendar insert comes from
        // that service.
        Intent addEvent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EventService.class.getName(), addEvent.getComponent().getClassName());
        assertEquals("Carols", ((Event) addEvent.getParcelableExtra(Event.PARCEL_KEY)).title);
        // Runs the service's intent handling synchronously on the test thread.
        Robolectric.buildIntentService(EventService.class, addEvent).create().handleIntent();

        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        // The +0000 offset in the JSON means 10:00 UTC, so begin time equals that instant in epoch
        // milliseconds.
        assertEquals(Instant.parse("2026-12-24T10:00:00Z").toEpochMilli(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(Instant.parse("2026-12-24T12:00:00Z").toEpochMilli(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Carols", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Bring a lantern", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("Hall", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void eventJsonThatIsMalformedOrLacksAKeyOpensNothing() {
        WebViewFragment bridge = (WebViewFragment) shadowOf(tapInGrid("Calendar")).getJavascriptInterface("Android");
        // Well-formed JSON without the notes key.
        bridge.addEvent("{\"startDate\": \"2026-12-24T10:00:00.000+0000\", \"endDate\": \"2026-12-24T12:00:00.000+0000\","
                + " \"title\": \"Carols\", \"location\": \"Hall\"}");
        bridge.addEvent("not json");

        // Neither call starts a service: a missing key and unparsable text are both dropped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
