// Stand-in for the Xiaomi MiPush SDK, distributed by the vendor and served by no registry: no network, no push service.
// registerPush answers success with this install's regId (made here once and kept), delivered to the app's
// PushMessageReceiver by broadcast, as the service does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final String PREFS = "mipush_standin";

    public static void registerPush(Context context, String appId, String appKey) {
        final Context app = context.getApplicationContext();
        final String regId = getRegId(app, true);
        Logger.log("registerPush appId=" + appId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
                intent.setPackage(app.getPackageName());
                intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_REGISTER);
                intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD,
                        new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L, null));
                app.sendBroadcast(intent);
                Logger.log("register success");
            }
        });
    }

    public static String getRegId(Context context) {
        return getRegId(context.getApplicationContext(), false);
    }

    private static synchronized String getRegId(Context context, boolean create) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null && create) {
            regId = "mi-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).apply();
        }
        return regId;
    }
}
