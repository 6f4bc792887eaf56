// Stand-in for com.tortavio.util.AQUtility, a helper of the maker's libraries that the tree lacks: runs work on the main
// thread.
package com.tortavio.util;

import android.os.Handler;
import android.os.Looper;

public class AQUtility {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
