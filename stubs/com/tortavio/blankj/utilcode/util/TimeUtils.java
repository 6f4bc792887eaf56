// Stands in for the maker's utility library (com.tortavio.blankj.utilcode): only the members the app calls.
package com.tortavio.blankj.utilcode.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private static final ThreadLocal<DateFormat> DEFAULT_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    };

    private TimeUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** Formats millis as "yyyy-MM-dd HH:mm:ss". */
    public static String millis2String(long millis) {
        return DEFAULT_FORMAT.get().format(new Date(millis));
    }

    /** The current time in the given format. */
    public static String getNowString(DateFormat format) {
        return format.format(new Date(System.currentTimeMillis()));
    }

    /** True when millis falls on the current calendar day (local time). */
    public static boolean isToday(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long wee = cal.getTimeInMillis();
        return millis >= wee && millis < wee + 86400000L;
    }

    /**
     * The span between now and millis in the largest units, e.g. "3天2小时" with precision 2.
     * precision 1..5 picks how many of 天/小时/分钟/秒/毫秒 are used; units whose value is zero are
     * left out, so a span shorter than the first unit with precision 1 gives "".
     */
    public static String getFitTimeSpanByNow(long millis, int precision) {
        return millis2FitTimeSpan(Math.abs(System.currentTimeMillis() - millis), precision);
    }

    private static String millis2FitTimeSpan(long millis, int precision) {
        if (precision <= 0) return null;
        precision = Math.min(precision, 5);
        String[] units = {"天", "小时", "分钟", "秒", "毫秒"};
        if (millis == 0) return 0 + units[precision - 1];
        StringBuilder sb = new StringBuilder();
        if (millis < 0) {
            sb.append("-");
            millis = -millis;
        }
        int[] unitLen = {86400000, 3600000, 60000, 1000, 1};
        for (int i = 0; i < precision; i++) {
            if (millis >= unitLen[i]) {
                long mode = millis / unitLen[i];
                millis -= mode * unitLen[i];
                sb.append(mode).append(units[i]);
            }
        }
        return sb.toString();
    }
}
