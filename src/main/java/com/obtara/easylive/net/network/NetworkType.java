/*
 * Turns the active Android connection into an int code and groups these codes with static
 * predicates. getNetworkMode() returns -1 when no network is usable and 1 for wifi. For a mobile
 * connection it picks a code from the lowercased APN extra info, and for two of the names also
 * checks whether the subtype is LTE. Anything else, or any exception, returns 10. The is...
 * methods test a code against fixed sets, and NetworkMonitor stores and compares these codes.
 */
package com.obtara.easylive.net.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.obtara.easylive.config.Logger;

public class NetworkType {

    private static final Uri preferredApnUri = Uri
            .parse("content://telephony/carriers/preferapn");

    public static int getNetworkMode(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
            // 是否有网络
            if (null == activeNetInfo || !activeNetInfo.isAvailable()) {
                Logger.warn("NetworkState", "=====================>" + "无网络");
                return -1;
            }

            int type = activeNetInfo.getType();
            int subType = activeNetInfo.getSubtype();

            // 判断网络状态
            if (type == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = activeNetInfo.getExtraInfo();
                Logger.debug("NetworkState", "netMode ================== " + extraInfo);
                // A mobile connection with no extra info returns 8.
                if (null == extraInfo) {
                    return 8;
                } else {
                    // Lowercasing makes the match case-insensitive: "CMNET" on an LTE subtype
                    // returns 12, and on any other subtype 2.
                    extraInfo = extraInfo.toLowerCase();
                    if (extraInfo.equals("cmwap")) {
                        return 3;
                    } else if (extraInfo.equals("cmnet")) {
                        if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                            return 12;
                        } else {
                            return 2;
                        }
                    } else if (extraInfo.equals("uniwap")) {
                        return 5;
                    } else if (extraInfo.equals("uninet")) {
                        return 4;
                    } else if (extraInfo.equals("3gwap")) {
                        return 7; // 联通3G wap
                    } else if (extraInfo.equals("3gnet")) {
                        if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                            return 11;
                        } else {
                            return 6;
                        }
                    }
                }
            }
            // Other transports, and mobile names not matched above, all return 10, as does any
            // exception.
            return 10;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 10;
        }
    }

    public static boolean isUnicomOr3g(int networkType) {
        return is3gMode(networkType) || isUnicomMode(networkType);
    }
    public static boolean isMobileNetwork(int networkType) {
        // Accepts codes 2 to 8, 11, 12 and the fallback 10, so every code getNetworkMode returns
        // counts as mobile except -1 and 1.
        return isUnicomOr3g(networkType) || isCmccMode(networkType) || isDefaultMode(networkType) || isLteMode(networkType) || networkType == 10;
    }
    public static boolean isNoNetwork(int networkType) {
        return networkType == -1;
    }
    public static boolean isWifi(int networkType) {
        return networkType == 1;
    }

    public static boolean is3gMode(int mode) {
        return mode == 6 || mode == 7;
    }

    public static boolean isUnicomMode(int mode) {
        return mode == 4 || mode == 5;
    }

    public static boolean isCmccMode(int mode) {
        return mode == 2 || mode == 3;
    }

    public static boolean isDefaultMode(int mode) {
        return mode == 8 || mode == 9;
    }

    /**
     * Matches the codes getNetworkMode returns for "cmwap" (3), "uniwap" (5) and "3gwap" (7), plus
     * 9.
     */
    public static boolean isWapMode(int mode) {
        return mode == 7 || mode == 3 || mode == 9 || mode == 5;
    }

    public static boolean isLteMode(int mode) {
        return mode == 11 || mode == 12;
    }

}
