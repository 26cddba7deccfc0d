/*
 * Fills a drawer ListView from MenuService's menu list and reports taps to the hosting activity by
 * list position. The activity must call setUp with the drawer's container id and DrawerLayout
 * before any item is tapped, because the click handler closes the drawer through those fields.
 * Selection is shown only as the list's checked item, and setSelectedMenuItem lets the activity
 * check an item without a tap.
 */
package com.dorletra.childsplayel.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.data.api.MenuService;
import com.dorletra.childsplayel.data.api.model.MenuItem;

/**
 * Drawer list of every menu item, home first. The position is the full menu-list index, as for
 * MenuItemSelectionCallbacks, which the hosting activity must implement.
 */
public class NavigationDrawerFragment extends Fragment {

    private MenuItemSelectionCallbacks mCallbacks;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;
    private ArrayAdapter<MenuItem> mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails when the fragment is attached, with a message naming the interface
            // the host must implement.
            mCallbacks = (MenuItemSelectionCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MenuItemSelectionCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The adapter holds MenuService's live list, so refreshListViewData shows its changes.
        mAdapter = new ArrayAdapter<MenuItem>(getActivity(), android.R.layout.simple_list_item_activated_1,
                MenuService.INSTANCE.getMenuItems()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills the row with the item's toString(). Overwriting it with
                // the item's text field shows the label whatever toString returns.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).text);
                return view;
            }
        };
        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer starts closing before the activity is told. The tapped position
                // equals the index in MenuService's list, because the adapter shows that list
                // unchanged.
                mDrawerLayout.closeDrawer(mFragmentContainerView);
                mCallbacks.onMenuItemSelected(position);
            }
        });
        return mDrawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container is looked up in the activity, so setUp only works once the activity's
        // content view holds that id.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void refreshListViewData() {
        // This only redraws the rows, because the items themselves change in MenuService's list,
        // which the adapter holds.
        mAdapter.notifyDataSetChanged();
    }

    public void setSelectedMenuItem(int position) {
        setSelectedMenuItem(position, false);
    }

    /**
     * Highlights the item; scrollToItem also brings it into the list's view.
     */
    public void setSelectedMenuItem(int position, boolean scrollToItem) {
        // Positions follow the menu-list index, so the number passed to onMenuItemSelected can be
        // passed back here.
        mDrawerListView.setItemChecked(position, true);
        if (scrollToItem) {
            // setSelection scrolls the list so the item comes into view.
            mDrawerListView.setSelection(position);
        }
    }
}
