/*
 * Lets fragments report a chosen menu index to their host activity.
 */
package com.dorletra.childsplayel.ui;

public interface MenuItemSelectionCallbacks {
    void onMenuItemSelected(int position);
}
