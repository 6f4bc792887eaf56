package cn.com.evteria.basetool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Network state, including the carrier WAP access points (cmwap, uniwap/3gwap, ctwap) through
 * which plain HTTP must go via the carrier proxy.
 */
public class NetworkUtils {

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** The access point name of the active mobile connection, lower case; "" otherwise. */
    @SuppressWarnings("deprecation")
    private static String mobileApn(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
            return "";
        }
        return info.getExtraInfo().toLowerCase(Locale.US);
    }

    public static boolean isCmwap(Context context) {
        return mobileApn(context).startsWith("cmwap");
    }

    public static boolean isUniwap(Context context) {
        String apn = mobileApn(context);
        return apn.startsWith("uniwap") || apn.startsWith("3gwap");
    }

    public static boolean isCtwap(Context context) {
        return mobileApn(context).startsWith("ctwap");
    }

    public static boolean isWap(Context context) {
        return isCmwap(context) || isUniwap(context) || isCtwap(context);
    }
}
