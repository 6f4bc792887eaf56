// Stand-in for the HeyTap (OPPO) push SDK, distributed by the vendor and served by no registry: no network, no push service.
// register answers 0 with this install's registerID (made here once and kept) on the main thread.
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static final String PREFS = "heytappush_standin";
    private static Context appContext;

    public static void init(Context context, boolean debug) {
        appContext = context.getApplicationContext();
    }

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        if (appContext == null) {
            throw new IllegalStateException("HeytapPushManager.init must be called first");
        }
        final String registerId = getRegisterID(true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRegister(0, registerId);
                }
            }
        });
    }

    public static String getRegisterID() {
        return appContext == null ? null : getRegisterID(false);
    }

    public static void requestNotificationPermission() {
    }

    private static synchronized String getRegisterID(boolean create) {
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("registerId", null);
        if (id == null && create) {
            id = "heytap-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registerId", id).apply();
        }
        return id;
    }
}
