package com.obtara.easylive.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Message times, the splash ad's end time and video durations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }

    /** The message list shows HH:mm for today and MM-dd for any other day, the same date last year included. */
    @Test
    public void formatTimeSmartShowsTheClockOnlyForToday() {
        long now = System.currentTimeMillis();
        assertEquals(format("HH:mm", now), DateUtils.formatTimeSmart(now));

        long twoDaysAgo = now - 2L * 24 * 3600 * 1000;
        assertEquals(format("MM-dd", twoDaysAgo), DateUtils.formatTimeSmart(twoDaysAgo));

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(format("MM-dd", lastYear.getTimeInMillis()), DateUtils.formatTimeSmart(lastYear.getTimeInMillis()));
    }

    /** The splash ad's end time is local "yyyy-MM-dd HH:mm:ss"; unreadable text gives 0, i.e. expired. */
    @Test
    public void parseDateTimeReadsLocalTimeAndGivesZeroForBadText() {
        long expected = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 15).getTimeInMillis();
        assertEquals(expected, DateUtils.parseDateTime("2024-03-05 14:30:15"));
        assertEquals(0L, DateUtils.parseDateTime("2024/03/05 14:30"));
        assertEquals(0L, DateUtils.parseDateTime(""));
    }

    /** Durations must not move with the time zone (a +5:30 zone would shift the minutes). */
    @Test
    public void formatMinuteSecondShowsADurationInAnyTimeZone() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("01:05", DateUtils.formatMinuteSecond(65000));
            assertEquals("00:00", DateUtils.formatMinuteSecond(0));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
