// Stands in for the maker's utility library (com.tortavio.blankj.utilcode): only the members the app calls.
package com.tortavio.blankj.utilcode.util;

import android.app.Activity;
import android.os.Build;

public final class ActivityUtils {

    private ActivityUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * An activity is valid while it exists and is neither finishing nor destroyed.
     */
    public static boolean isActivityValid(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }
}
