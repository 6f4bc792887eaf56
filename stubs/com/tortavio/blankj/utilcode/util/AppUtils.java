// Stands in for the maker's utility library (com.tortavio.blankj.utilcode): only the members the app calls.
package com.tortavio.blankj.utilcode.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {

    private AppUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * True when the running package is built debuggable.
     */
    public static boolean isAppDebug() {
        Context context = Utils.getContext();
        ApplicationInfo ai = context.getApplicationInfo();
        return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The running package's versionCode, or -1 when it cannot be read.
     */
    public static int getAppVersionCode() {
        Context context = Utils.getContext();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
