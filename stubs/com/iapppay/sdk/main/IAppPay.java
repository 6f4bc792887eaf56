// Stand-in for the iapppay payment SDK (com.iapppay), served by no registry: no payment service; payments answer failed.
// startPay answers PAY_ERROR with no signed value, on the main thread: nothing is ever paid.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_ERROR = 3;

    public static void startPay(Activity activity, String payParams, final IPayResultCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(PAY_ERROR, null, "支付服务不可用");
            }
        });
    }
}
