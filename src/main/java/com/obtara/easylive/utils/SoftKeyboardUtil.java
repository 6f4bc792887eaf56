package com.obtara.easylive.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a view's window for the soft keyboard opening and closing.
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardListener {
        /**
         * @param keyboardHeight height in pixels the keyboard covers (0 when closed)
         * @param isVisible      whether the keyboard is open
         */
        void onKeyboardChanged(int keyboardHeight, boolean isVisible);
    }

    /**
     * Calls listener on every layout in which the covered height changed. The keyboard counts
     * as open when it covers more than a quarter of the root view.
     */
    public static void observeKeyboard(final View view, final OnSoftKeyboardListener listener) {
        if (view == null || listener == null) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastCovered = -1;

            @Override
            public void onGlobalLayout() {
                View root = view.getRootView();
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getHeight();
                if (rootHeight <= 0) {
                    return;
                }
                int covered = Math.max(0, rootHeight - visible.bottom);
                if (covered == lastCovered) {
                    return;
                }
                lastCovered = covered;
                boolean open = covered > rootHeight / 4;
                listener.onKeyboardChanged(open ? covered : 0, open);
            }
        });
    }
}
