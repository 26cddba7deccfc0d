/*
 * Shows the home screen: a logo above a grid of menu items, and passes each tapped item to the
 * host activity. The host must implement MenuItemSelectionCallbacks, which is checked when the
 * fragment attaches. The grid's adapter is built from MenuService's current items once during view
 * setup, and again whenever the host calls refreshGridViewData.
 */
package com.dorletra.childsplayel.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.data.api.MenuService;
import com.dorletra.childsplayel.data.storage.LogoManager;
import com.dorletra.childsplayel.ui.adapters.HomeMenuItemAdapter;

public class HomeFragment extends Fragment {
    private static final String TAG = "HomeFragment";

    private MenuItemSelectionCallbacks mCallbacks;

    private GridView mGridView;
    private ImageView mLogoView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails here at attach time, with a message naming it,
            // instead of on the first tap.
            mCallbacks = (MenuItemSelectionCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MenuItemSelectionCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mLogoView = (ImageView) rootView.findViewById(R.id.home_logo);

        mGridView = (GridView) rootView.findViewById(R.id.home_grid_view);
        // HomeMenuItemAdapter leaves out the home item at index 0. A tap on the third cell,
        // position 2, therefore selects menu item 3.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // menu item position is at index + 1
                mCallbacks.onMenuItemSelected(position + 1);
            }
        });

        // The logo is made visible in both outcomes. On failure it keeps whatever image the layout
        // gave it.
        LogoManager.INSTANCE.getCustomLogo(new LogoManager.OnCustomLogoResult() {
            @Override
            public void onSuccess(Drawable logo) {
                mLogoView.setImageDrawable(logo);
                mLogoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure() {
                mLogoView.setVisibility(View.VISIBLE);
            }
        });


        refreshGridViewData();

        return rootView;
    }

    /**
     * Relies on mGridView, so it can only run after onCreateView. Each call swaps in a new adapter
     * instead of updating the old one.
     */
    public void refreshGridViewData() {
        mGridView.setAdapter(new HomeMenuItemAdapter(Application.getContext(), MenuService.INSTANCE.getMenuItems()));
    }
}
