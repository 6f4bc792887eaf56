/*
 * Small debug logger: d formats its arguments with String.format and writes them at Log.d level
 * whenever the static enabled flag is true, returning Log.d's result, or 0 when disabled.
 */
package com.obtara.easylive.live.sensetime;

import android.util.Log;

import java.util.regex.Pattern;

public class SenseTimeLog {
    private static boolean enabled = true;
    private static final Pattern gmtOffsetPattern = Pattern.compile("GMT([-+]\\d{4})$");
    private static Boolean cachedDebugFlag;

    /**
     * Ignores tag and level; the answer depends only on enabled.
     */
    public static boolean isLoggable(String tag, int level) {
        return enabled;
    }

    public static int d(String tag, String format, Object ... args) {
        if (SenseTimeLog.isLoggable(tag, 3)) {
            return Log.d(tag, String.format(format, args));
        }
        return 0;
    }
}
