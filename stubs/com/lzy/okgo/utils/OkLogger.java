// Stand-in for OkGo 2.x (com.lzy.okgo.utils.OkLogger), a library no registry serves: the library's log switch.
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {
    private static volatile boolean debug = false;

    /** Whether the library logs. */
    public static void debug(boolean isDebug) {
        debug = isDebug;
    }

    static boolean isDebug() {
        return debug;
    }

    public static void log(String message) {
        if (debug) {
            Log.d("OkGo", message);
        }
    }

    public static void log(Throwable t) {
        if (debug && t != null) {
            Log.w("OkGo", t.toString(), t);
        }
    }
}
