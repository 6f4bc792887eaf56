/*
 * Turns on vivo push when the device supports it. Once the SDK reports state 0, it stores the
 * registration ID as the token through PushManager.
 */
package com.obtara.easylive.push.vivo;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.push.PushManager;

public class VivoPushClient extends PushManager {

    public static VivoPushClient INSTANCE = new VivoPushClient();

    VivoPushClient() {
        super("sp_key_token_vivo", "sp_key_token_vivo_sync", "vivoid");
    }

    public static void initPush(final Context context) {

        // On an unsupported device nothing is initialized and no token is stored.
        if (PushClient.getInstance(context).isSupport()) {

            PushClient.getInstance(context).initialize();

            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    Logger.error("IPushActionListener： " + state);
                    if (state == 0) {
                        // The regId is read from the client after the state change, because the
                        // callback only supplies the state number.
                        INSTANCE.updateToken(PushClient.getInstance(context).getRegId());
                        Logger.error("vivo ： " + PushClient.getInstance(context).getRegId());
                    }
                }
            });
        }
    }

}
