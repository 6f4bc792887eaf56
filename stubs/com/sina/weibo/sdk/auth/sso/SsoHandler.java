// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk), served by no registry: no Weibo client, no network.
// Sign-in answers cancelled (on the main thread): there is no Weibo client or web sign-in here.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener authListener) {
        this.listener = authListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WbAuthListener l = listener;
                listener = null;
                if (l != null) {
                    l.cancel();
                }
            }
        });
    }

    /** Nothing is pending after authorize has answered, so a late activity result is ignored. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        WbAuthListener l = listener;
        listener = null;
        if (l != null) {
            l.cancel();
        }
    }
}
