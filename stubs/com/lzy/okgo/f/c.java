// Stand-in for OkGo 2.x utils.OkLogger (obfuscated name com.lzy.okgo.f.c), a library no registry serves: the library's log switch.
package com.lzy.okgo.f;

import android.util.Log;

public class c {
    private static volatile boolean debug = false;

    /** debug(boolean): whether the library logs. */
    public static void a(boolean isDebug) {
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
