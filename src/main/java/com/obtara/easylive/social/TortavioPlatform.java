package com.obtara.easylive.social;

import android.app.Activity;
import android.os.Bundle;

import com.obtara.easylive.social.share.ShareManager;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.tortavio.callback.CBRequestListener;

/**
 * Sign-in and sharing through the partner app (package "com.tortavio"), which hands back an
 * AccessToken through its service. That service cannot be reached from this build, so
 * authorization answers an error and a share is aborted.
 */
public class TortavioPlatform {
    private static final String PARTNER_PACKAGE = "com.tortavio";

    private final Activity activity;

    public TortavioPlatform(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final CBRequestListener listener) {
        final boolean installed = DeviceUtils.isAppInstalled(activity, PARTNER_PACKAGE);
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(installed ? "授权服务不可用" : "未安装客户端");
                }
            }
        });
    }

    public void share(Activity activity, Bundle data) {
        ShareManager.abort();
    }
}
