package com.dorletra.childsplayel.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletra.childsplayel.Application;
import com.dorletra.childsplayel.R;
import com.dorletra.childsplayel.data.api.model.MenuItem;
import com.dorletra.childsplayel.ui.BadgeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid adapter that hides the menu list's first item, the home entry. Adapter position p maps to
 * menu index p + 1.
 */
public class HomeMenuItemAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<MenuItem> mMenuItems;

    public HomeMenuItemAdapter(Context context, ArrayList<MenuItem> menuItems) {
        mContext = context;
        mMenuItems = menuItems;
    }

    /* drop the first item in the list
       this is the home screen item
     */
    @Override
    public int getCount() {
        // If the list is empty this returns -1, so it assumes the home item is always present.
        return mMenuItems.size() - 1;
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems.get(position + 1);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the menu index, which matches the position + 1 shift in HomeFragment.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources res = Application.getContext().getResources();

        MenuItem menuItem = mMenuItems.get(position + 1);

        // Views are inflated once and bound on every call, as the grid hands back scrolled-off
        // cells as convertView.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_home_menu_item, null);
        }

        // Resolve the icon name to a bundled drawable; 0 if there is none
        int resourceIcon = mContext.getResources().getIdentifier(menuItem.icon, "drawable", mContext.getPackageName());


        TextView menuItemImageTextView =
                (TextView) convertView.findViewById(R.id.home_menu_item_image_text);

        menuItemImageTextView.setText(menuItem.text);

        // A recycled cell's badge sits beside the image in its frame: drop it before binding.
        ViewGroup imageFrame = (ViewGroup) convertView.findViewById(R.id.home_menu_item_image).getParent();
        imageFrame.removeViews(1, imageFrame.getChildCount() - 1);

        // A badge is added only for a positive count. Zero or negative shows no badge.
        if (menuItem.notifications > 0) {
            View viewToBadge = convertView.findViewById(R.id.home_menu_item_image);
            BadgeView badge = new BadgeView(convertView.getContext(), viewToBadge);
            badge.setText(Integer.toString(menuItem.notifications));
            badge.setPadding(res.getInteger(R.integer.home_menu_item_notification_x_padding), 0,
                    res.getInteger(R.integer.home_menu_item_notification_x_padding), 0);
            badge.setBadgeBackgroundColor(res.getColor(R.color.home_menu_notification_background_color));
            badge.setTextColor(res.getColor(R.color.home_menu_notification_text_color));
            badge.show();
        }

        ImageView menuItemImageView = (ImageView) convertView.findViewById(R.id.home_menu_item_image);
        // getIdentifier returns 0 when no drawable has that name.
        if (resourceIcon != 0) {
            // A remote icon still loading for the cell's previous item must not land here.
            Picasso.with(mContext).cancelRequest(menuItemImageView);
            menuItemImageView.setImageResource(resourceIcon);
        } else {
            // Not a bundled drawable, so load the icon as a remote image
            Picasso.with(mContext).load(menuItem.icon).into(menuItemImageView);
        }

        return convertView;
    }
}
