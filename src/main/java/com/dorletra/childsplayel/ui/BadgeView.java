package com.dorletra.childsplayel.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text, such as a count, shown on the top right corner of a target view. The target must
 * sit in a FrameLayout, which the badge joins when shown.
 */
public class BadgeView extends TextView {

    private final View mTarget;

    public BadgeView(Context context, View target) {
        super(context);
        mTarget = target;
        setGravity(Gravity.CENTER);
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        // A radius above half the badge's height fully rounds its ends, giving a circle or pill.
        background.setCornerRadius(100);
        background.setColor(color);
        setBackground(background);
    }

    public void show() {
        // Joins the target's parent only once, so repeated show calls never add the badge twice.
        // The gravity takes effect only in a FrameLayout.
        if (getParent() == null) {
            ((ViewGroup) mTarget.getParent()).addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setVisibility(View.VISIBLE);
    }
}
