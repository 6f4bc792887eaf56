// Stands in for the maker's utility library (com.tortavio.blankj.utilcode): only the members the app calls.
package com.tortavio.blankj.utilcode.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public final class ScreenUtils {

    private ScreenUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** Width of the usable display area in pixels. */
    public static int getScreenWidth() {
        Point point = new Point();
        Display display = getDisplay(Utils.getContext());
        if (display == null) return Utils.getContext().getResources().getDisplayMetrics().widthPixels;
        display.getSize(point);
        return point.x;
    }

    /** Height of the usable display area in pixels (without system decorations). */
    public static int getScreenHeight() {
        Point point = new Point();
        Display display = getDisplay(Utils.getContext());
        if (display == null) return Utils.getContext().getResources().getDisplayMetrics().heightPixels;
        display.getSize(point);
        return point.y;
    }

    /** Full physical height of the display in pixels, navigation and status bars included. */
    public static int getRealHeight() {
        Point point = new Point();
        Display display = getDisplay(Utils.getContext());
        if (display == null) return Utils.getContext().getResources().getDisplayMetrics().heightPixels;
        display.getRealSize(point);
        return point.y;
    }

    /**
     * True for tall "full screen" displays, whose long side is at least 1.97 times the short side.
     */
    public static boolean isAllScreenDevice(Context context) {
        Display display = getDisplay(context != null ? context : Utils.getContext());
        if (display == null) return false;
        Point point = new Point();
        display.getRealSize(point);
        float width, height;
        if (point.x < point.y) {
            width = point.x;
            height = point.y;
        } else {
            width = point.y;
            height = point.x;
        }
        return width > 0 && height / width >= 1.97f;
    }

    /**
     * Watches the root layout of view and reports when the navigation bar appears or disappears,
     * judged by whether the visible window area reaches the bottom of the physical display.
     * The current state is reported on the first layout.
     */
    public static void setNavigationListener(final View view, final NavigationListener listener) {
        if (view == null || listener == null) return;
        final View root = view.getRootView() != null ? view.getRootView() : view;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean lastShown;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                int realHeight = getRealHeight();
                int realWidth = getRealWidth();
                boolean shown;
                if (realHeight >= realWidth) {
                    shown = rect.bottom > 0 && rect.bottom < realHeight;
                } else {
                    shown = rect.right > 0 && rect.right < realWidth;
                }
                if (lastShown == null || lastShown != shown) {
                    lastShown = shown;
                    if (shown) {
                        listener.show();
                    } else {
                        listener.hide();
                    }
                }
            }
        });
    }

    private static int getRealWidth() {
        Point point = new Point();
        Display display = getDisplay(Utils.getContext());
        if (display == null) return Utils.getContext().getResources().getDisplayMetrics().widthPixels;
        display.getRealSize(point);
        return point.x;
    }

    private static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm == null ? null : wm.getDefaultDisplay();
    }

    public interface NavigationListener {
        void show();

        void hide();
    }
}
