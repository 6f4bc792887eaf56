/*
 * One menu entry given by icon and title resource ids. Each constructor sets either a click
 * listener or a renderer and leaves the other null, so callers must check which one is present.
 */
package com.obtara.easylive.model.live;

import android.view.View;

public class LiveMenuItem {
    public int titleRes;
    public int iconRes;
    public View.OnClickListener clickListener;
    public ImageTextRenderer renderer;

    public LiveMenuItem(int iconRes, int titleRes, View.OnClickListener clickListener) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.clickListener = clickListener;
    }

    public LiveMenuItem(int iconRes, int titleRes, ImageTextRenderer renderer) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.renderer = renderer;
    }
}
