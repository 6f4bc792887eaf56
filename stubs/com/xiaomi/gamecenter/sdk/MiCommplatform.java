// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    /** Pay failure code of the SDK; the stand-in has no payment service. */
    static final int PAY_FAILED = -4000;
    private static MiCommplatform instance;
    private MiAppInfo miAppInfo;
    private volatile boolean touch;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    /** Keeps the app info; the platform service is not there, which the listener is told. */
    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        getInstance().miAppInfo = appInfo;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.finishInitProcess(-1, "game-center service not available");
                }
            });
        }
    }

    public static void reportKeyPath(String keyPath) {
        Log.d(TAG, "keyPath " + keyPath);
    }

    public MiAppInfo getMiAppInfo() {
        if (miAppInfo == null) {
            miAppInfo = new MiAppInfo();
        }
        return miAppInfo;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    /** No payment service here: the order is never paid and the listener gets the failure code. */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        setTouch(true);
        SDKPaymentUtil.notifyPayResult(PAY_FAILED, listener);
    }
}
