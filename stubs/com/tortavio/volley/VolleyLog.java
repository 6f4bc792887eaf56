// Stand-in for the maker's Volley fork (com.tortavio.volley.VolleyLog): logging of the request library.
package com.tortavio.volley;

import android.util.Log;

import java.util.Locale;

public class VolleyLog {
    public static String TAG = "Volley";
    public static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    public static void v(String format, Object... args) {
        if (DEBUG) {
            Log.v(TAG, buildMessage(format, args));
        }
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, buildMessage(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, buildMessage(format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, buildMessage(format, args), tr);
    }

    private static String buildMessage(String format, Object... args) {
        String msg = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
        return "[" + Thread.currentThread().getName() + "] " + msg;
    }

    /** Per-request timing markers; {@link #ENABLED} says whether they are kept. */
    public static class MarkerLog {
        public static final boolean ENABLED = VolleyLog.DEBUG;
    }
}
