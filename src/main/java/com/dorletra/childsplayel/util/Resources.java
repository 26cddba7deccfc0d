/*
 * Turns encoded image data, given as a byte array or a buffered stream, into a Drawable. It uses
 * the application context's Resources so the bitmap is scaled for the display.
 */
package com.dorletra.childsplayel.util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorletra.childsplayel.Application;

import java.io.BufferedInputStream;

public enum Resources {
    INSTANCE;
    /**
     * Decodes the whole array from offset zero, so bytes must be non-null.
     */
    public Drawable bytesToDrawable(byte[] bytes) {
        return new BitmapDrawable(
                Application.getContext().getResources(),
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
        );
    }
    /**
     * Decodes from the stream's current position and leaves the stream open, so the caller closes
     * it.
     */
    public Drawable streamToDrawable(BufferedInputStream inputStream) {
        return new BitmapDrawable(
                Application.getContext().getResources(),
                BitmapFactory.decodeStream(inputStream)
        );
    }


}
