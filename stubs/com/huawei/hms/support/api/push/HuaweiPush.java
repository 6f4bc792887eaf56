// Stand-in for Huawei Mobile Services 2.x (HMS + HMSAgent), served only by the vendor's own repository: no network, no HMS core.
// getToken on a connected client answers 0 and then delivers this install's token (made here once and kept) to the app's
// PushReceiver by the REGISTRATION broadcast, as HMS does. deleteToken forgets it.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.nio.charset.Charset;
import java.util.UUID;

public class HuaweiPush {
    public static final Api<Void> PUSH_API = new Api<>("HuaweiPush.API");

    private static final String PREFS = "hms_push_standin";

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (client == null || !client.isConnected() || client.getContext() == null) {
                return new PendingResult<>(new TokenResult(907135000));
            }
            final Context context = client.getContext().getApplicationContext();
            final String token = token(context, true);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, token.getBytes(Charset.forName("UTF-8")));
                    context.sendBroadcast(intent);
                }
            });
            return new PendingResult<>(new TokenResult(0));
        }

        public static void deleteToken(HuaweiApiClient client, String token) throws PushException {
            if (client == null || !client.isConnected() || client.getContext() == null) {
                throw new PushException("client not connected");
            }
            Context context = client.getContext().getApplicationContext();
            if (token != null && token.equals(token(context, false))) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("token").apply();
            }
        }
    }

    private static synchronized String token(Context context, boolean create) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null && create) {
            token = "hms-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
