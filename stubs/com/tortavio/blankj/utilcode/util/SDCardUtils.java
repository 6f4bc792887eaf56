// Stands in for the maker's utility library (com.tortavio.blankj.utilcode): only the members the app calls.
package com.tortavio.blankj.utilcode.util;

import android.os.Environment;

import java.io.File;

public final class SDCardUtils {

    private SDCardUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** True while the primary external storage is mounted read-write. */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Path of the primary external storage with a trailing separator, or null when it is not
     * mounted.
     */
    public static String getSDCardPath() {
        if (!isSDCardEnable()) return null;
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }
}
