// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk;

import android.os.Handler;
import android.os.Looper;

public class SDKPaymentUtil {
    /** Hands the result to the listener on the main thread, as the SDK does. */
    public static void notifyPayResult(int code, OnPayProcessListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new PayFinishTask(listener, code));
        }
    }
}
