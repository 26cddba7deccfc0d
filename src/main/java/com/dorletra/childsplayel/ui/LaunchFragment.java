/*
 * Supplies the launch screen's view by inflating the launch layout without attaching it, because
 * the fragment manager places the returned view in the container itself.
 */
package com.dorletra.childsplayel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorletra.childsplayel.R;

/**
 * Shows the logo while LaunchActivity checks the authentication status.
 */
public class LaunchFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_launch, container, false);
    }
}
