package com.obtara.easylive.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small string helpers used all over the app.
 */
public class CommonUtil {

    /** Mainland mobile numbers: 11 digits starting with 1. */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /** True for null and "". */
    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    /**
     * Counts for display: below 10000 as they are, then in 万 (10^4) and 亿 (10^8) with one
     * decimal, e.g. "9999", "1.2万", "3亿". Text that is not a number is returned unchanged
     * (null becomes "0").
     */
    public static String formatCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "0";
        }
        BigDecimal value;
        try {
            value = new BigDecimal(count.trim());
        } catch (NumberFormatException e) {
            return count;
        }
        BigDecimal wan = BigDecimal.valueOf(10000L);
        BigDecimal yi = BigDecimal.valueOf(100000000L);
        if (value.abs().compareTo(wan) < 0) {
            return value.stripTrailingZeros().toPlainString();
        }
        if (value.abs().compareTo(yi) < 0) {
            return oneDecimal(value.divide(wan, 1, RoundingMode.DOWN)) + "万";
        }
        return oneDecimal(value.divide(yi, 1, RoundingMode.DOWN)) + "亿";
    }

    private static String oneDecimal(BigDecimal v) {
        return v.stripTrailingZeros().toPlainString();
    }

    /** Seconds as "mm:ss" (minutes may exceed 59). Negative values count as 0. */
    public static String formatTime(long seconds) {
        if (seconds < 0) seconds = 0;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The host of a URL of any scheme (rtmp://host:port/app/stream → host); "" when there is
     * none.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String s = url.trim();
        int schemeEnd = s.indexOf("://");
        if (schemeEnd >= 0) {
            s = s.substring(schemeEnd + 3);
        }
        int at = s.indexOf('@');
        int slash = s.indexOf('/');
        if (at >= 0 && (slash < 0 || at < slash)) {
            s = s.substring(at + 1);
        }
        int end = s.length();
        for (char c : new char[]{'/', '?', '#', ':'}) {
            int i = s.indexOf(c);
            if (i >= 0 && i < end) end = i;
        }
        return s.substring(0, end);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String md5Hex(String s) {
        if (s == null) {
            s = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts text on the system clipboard. */
    public static void copyToClipboard(String text, Context context) {
        if (context == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /**
     * Its one caller reads a string that the code keeps hidden; hidden strings are not decoded here.
     */
    public static String base64Decode(String hidden) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }
}
