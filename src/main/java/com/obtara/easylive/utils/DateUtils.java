/*
 * Formats epoch-millisecond times as short display strings and parses one fixed pattern back to
 * milliseconds. It uses the device's default time zone everywhere except the minute-second
 * formatter, which uses GMT so that a duration is not shifted by the local offset.
 */
package com.obtara.easylive.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * 判断是否为同一天
     */
    public static boolean isSameDay(Date dt1, Date dt2) {
        // Compares year and day-of-year in the default time zone. Two instants a minute apart
        // across local midnight are different days, and the same day-of-year in different years
        // does not match.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(dt1);
        cal2.setTime(dt2);
        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.DAY_OF_YEAR) == cal2
                .get(Calendar.DAY_OF_YEAR)));
    }

    /**
     * 公用的时间格式化函数，当天返回 HH:mm，否则返回 MM-dd
     */
    public static String formatTimeSmart(long time) {
        Date date = new Date(time);
        // Today is judged by the device clock at call time, so a timestamp from late yesterday
        // prints as MM-dd even if it is only minutes old.
        if (isSameDay(date, new Date())) {
            return new SimpleDateFormatThreadSafe("HH:mm").format(time);
        } else {
            return new SimpleDateFormatThreadSafe("MM-dd").format(time);
        }
    }

    /**
     * 按小时分钟返回标准时间
     */
    public static String formatHourMinute(long time) {
        return new SimpleDateFormatThreadSafe("HH:mm").format(time);
    }

    public static String getCurrentDate() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String date = formatter.format(new Date(System.currentTimeMillis()));
            return date;
    }
    /**
     * 分钟秒 00:00
     */
    public static String formatMinuteSecond(long time) {
        Date data = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        // GMT makes the value print as a plain duration: 90000 ms prints 01:30 whatever the local
        // offset. Minutes wrap at 60, so 3660000 ms (61 minutes) prints 01:00.
        formatter.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return formatter.format(data);
    }

    /**
     * 把时间转为时间戳
     */
    public static long parseDateTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormatThreadSafe("yyyy-MM-dd HH:mm:ss");
        try {
            return formatter.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable string yields 0 instead of an exception, so a return of 0 is the only
            // sign of bad input.
            return 0;
        }
    }
}
