/*
 * Wraps a drawable with DrawableCompat and applies a tint colour. The returned wrapper is what
 * carries the tint, so callers must use it in place of the original.
 */
package com.obtara.easylive.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    public static Drawable tintDrawable(Drawable drawable, int colorValue) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable, colorValue);
        return wrapDrawable;
    }
}
