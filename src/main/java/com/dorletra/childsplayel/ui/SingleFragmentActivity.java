package com.dorletra.childsplayel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dorletra.childsplayel.R;

/**
 * Activity that shows the one fragment createFragment gives in its layout's container.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

    /**
     * Called only while the container is empty: once per new activity and not again after a
     * configuration change.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.fragment_container.
        setContentView(R.layout.activity_single_fragment);

        // After a configuration change the fragment manager already holds the fragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
        }
    }
}
