package com.obtara.easylive.utils;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A SimpleDateFormat that may be shared between threads: formatting and parsing are done by a
 * per-thread copy with the same pattern.
 */
public class SimpleDateFormatThreadSafe extends SimpleDateFormat {

    private static final long serialVersionUID = 1L;

    private final transient ThreadLocal<SimpleDateFormat> local;

    public SimpleDateFormatThreadSafe(String pattern) {
        super(pattern, Locale.getDefault());
        final String p = pattern;
        local = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat(p, Locale.getDefault());
            }
        };
    }

    /** Formats a time in milliseconds. */
    public String format(long millis) {
        return local.get().format(new Date(millis));
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        return local.get().format(date, toAppendTo, pos);
    }

    @Override
    public Date parse(String text, ParsePosition pos) {
        return local.get().parse(text, pos);
    }
}
