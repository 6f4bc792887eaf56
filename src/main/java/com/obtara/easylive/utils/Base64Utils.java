package com.obtara.easylive.utils;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet with padding, no line breaks).
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.decode(text, Base64.DEFAULT);
    }
}
