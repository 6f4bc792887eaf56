package cn.com.evteria.basetool.log;

import android.util.Log;

/**
 * Logger of the base tools (HTTP transfer layer). Debug lines are written only while isDebug is
 * set; info and log lines always.
 */
public class Logger {

    private static final String TAG = "basetool";

    /** Turns the debug lines on. */
    public static boolean isDebug = false;

    public static void debug(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(tag == null ? TAG : tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
