// Stand-in for the vivo push SDK, distributed by the vendor and served by no registry: no network, no push service.
// Push is reported as supported; turnOnPush answers 0 with this install's regId (made here once and kept), which getRegId
// then returns and which is also delivered to the app's OpenClientPushMessageReceiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {
    private static final String PREFS = "vivopush_standin";
    private static PushClient instance;
    private final Context context;
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        return true;
    }

    public void initialize() {
        initialized = true;
    }

    public void turnOnPush(final IPushActionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    if (listener != null) {
                        listener.onStateChanged(101);
                    }
                    return;
                }
                String regId = prefs().getString("regId", null);
                if (regId == null) {
                    regId = "vivo-" + UUID.randomUUID().toString().replace("-", "");
                    prefs().edit().putString("regId", regId).apply();
                }
                prefs().edit().putBoolean("on", true).apply();
                if (listener != null) {
                    listener.onStateChanged(0);
                }
                Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE);
                intent.setPackage(context.getPackageName());
                intent.putExtra(OpenClientPushMessageReceiver.EXTRA_COMMAND, OpenClientPushMessageReceiver.COMMAND_REG_ID);
                intent.putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId);
                context.sendBroadcast(intent);
            }
        });
    }

    public String getRegId() {
        return prefs().getBoolean("on", false) ? prefs().getString("regId", null) : null;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
