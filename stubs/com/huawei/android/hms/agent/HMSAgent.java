// Stand-in for Huawei Mobile Services 2.x (HMS + HMSAgent), served only by the vendor's own repository: no network, no HMS core.
// init accepts the app; checkUpdate answers "no update" (0) on the main thread.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;

public final class HMSAgent {
    private static Application application;

    public static boolean init(Application app) {
        application = app;
        return app != null;
    }

    public static void checkUpdate(Activity activity, final CheckUpdateHandler handler) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(0);
            }
        });
    }
}
