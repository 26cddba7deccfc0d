/*
 * Hosts the main screen: a navigation drawer, plus one container that swaps between a single
 * HomeFragment and a single WebViewFragment. Selections arrive through onMenuItemSelected as an
 * index into mMenuItems, where index 0 is the home item. Each resume loads menu items, then
 * notifications, from MenuService, and then refreshes both the grid and the drawer list. The
 * shared Application.onHomeScreen flag is set to true on create and then follows whether home is
 * showing; LaunchActivity reads and clears it.
 */
package com.dorletra.childsplayel.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.data.api.AuthenticationService;
import com.dorletra.childsplayel.data.api.MenuService;
import com.dorletra.childsplayel.data.api.model.AuthenticationResult;
import com.dorletra.childsplayel.data.api.model.MenuItem;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements MenuItemSelectionCallbacks {
    private final String TAG = MainActivity.class.getSimpleName();

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private HomeFragment mHomeFragment;
    private WebViewFragment mWebViewFragment;

    /**
     * Taken from MenuService once in onCreate; onResume refreshes the fragments but never
     * reassigns this list.
     */
    private ArrayList<MenuItem> mMenuItems;

    /**
     * Index of the item being shown. It starts at 0, the home item, to match the HomeFragment
     * placed in onCreate.
     */
    private int mCurrentSelectedMenuItemPosition = 0;

    private CharSequence mTitle;

    /**
     * Set only at the end of onCreate; onMenuItemSelected ignores any selection that arrives
     * before then.
     */
    private boolean mIsCreated;

    public ArrayList<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mMenuItems = MenuService.INSTANCE.getMenuItems();
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mWebViewFragment = new WebViewFragment();
        mHomeFragment = new HomeFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, mHomeFragment)
                .commit();

        mTitle = getResources().getString(R.string.app_name);

        setupActionBar();

        // Position 0 is home, so this hides the action bar until another item is chosen.
        updateActionBar(mCurrentSelectedMenuItemPosition);

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        Application.onHomeScreen = true;

        mIsCreated = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notifications are fetched only after the new menu items have loaded, and both views
        // refresh only after both calls have answered.
        MenuService.INSTANCE.loadNewMenuItems(new MenuService.OnMenuNotificationsResponseListener() {
            @Override
            public void onMenuNotificationsResponse() {
                MenuService.INSTANCE.fetchNotifications(new MenuService.OnMenuNotificationsResponseListener() {
                    @Override
                    public void onMenuNotificationsResponse() {
                        mHomeFragment.refreshGridViewData();
                        mNavigationDrawerFragment.refreshListViewData();
                    }
                });
            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies the current selection to the drawer whenever the window regains focus.
            mNavigationDrawerFragment.setSelectedMenuItem(mCurrentSelectedMenuItemPosition, true);
        }
    }

    @Override
    public void onMenuItemSelected(int position) {
        if (mIsCreated) {
            // Selecting the item already shown does nothing.
            if (mCurrentSelectedMenuItemPosition != position) {
                // The auth check answers asynchronously, and the fragment swap below goes ahead
                // without waiting. Only a false result logs the user out.
                Application.checkAuthStatus(new AuthenticationService.OnAuthResponseListener() {
                    @Override
                    public void onAuthResponse(AuthenticationResult response) {
                        if (!response.result) {
                            onLogout();
                        }
                    }
                });

                Fragment targetFragment;
                // Every non-home item reuses the one WebViewFragment and differs only by the URL
                // set below.
                if (position == 0)
                    targetFragment = mHomeFragment;
                else
                    targetFragment = mWebViewFragment;

                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, targetFragment)
                        .commit();

                // Forces the replace to finish now, before the title and the web view are updated
                // below.
                getSupportFragmentManager().executePendingTransactions();

                MenuItem selectedMenuItem = mMenuItems.get(position);
                mTitle = selectedMenuItem.text;
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    updateActionBar(position);
                }

                // An empty URL skips setUrl, so the web fragment keeps the page of the previously
                // chosen item.
                if (selectedMenuItem.url.length() > 0) {
                    mWebViewFragment.setUrl(selectedMenuItem.url);
                }
                mCurrentSelectedMenuItemPosition = position;
                mNavigationDrawerFragment.setSelectedMenuItem(position);

                Application.onHomeScreen = position == 0;
            }
        }
    }

    /**
     * Takes its title from mTitle, so callers must set mTitle first. Color.parseColor throws
     * IllegalArgumentException if the item's color string cannot be parsed.
     */
    public void updateActionBar(int position) {
        MenuItem selectedMenuItem = mMenuItems.get(position);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(selectedMenuItem.color));

        ActionBar actionBar = getActionBar();

        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);

        if (position == 0) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    /**
     * Clears the session through Application, then opens login without finishing this activity.
     */
    private void onLogout() {
        Application.onLogOut();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
    }
}
