// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.utils;

import android.util.Log;

public class ToastUtil {
    public static void showToast(int code, String message) {
        Log.w("MiGameSDK", code + " " + message);
    }
}
