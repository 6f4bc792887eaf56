// Stand-in for com.tortavio.songstudio.Logger, the log helper of the maker's A/V engine. Writes to android.util.Log;
// debug lines only when the engine's debug flag is on.
package com.tortavio.songstudio;

import android.util.Log;

public class Logger {

    private static volatile boolean debug = true;

    static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
