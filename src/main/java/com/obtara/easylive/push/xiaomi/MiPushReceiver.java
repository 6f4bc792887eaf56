/*
 * Receives MiPush events. Pass-through messages and registration results are handled on
 * BackgroundExecutor, while notification clicks run on the calling thread. Message content is
 * treated as a redirect URI: pass-through URIs go to XiaomiPushClient.createChannel, and clicked
 * ones open the main activity through PushManager. A successful register result stores the first
 * command argument as the token.
 */
package com.obtara.easylive.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.push.BackgroundExecutor;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.push.Redirect;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushReceiver";

    @Override
    public void onReceivePassThroughMessage(final Context context, final MiPushMessage message) {

        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                String uri = message.getContent();
                if (!TextUtils.isEmpty(uri)) {
                    Logger.debug(TAG, "MESSAGE->" + uri);
                    // Empty content is skipped. Otherwise createChannel hands the URI to the base
                    // handleMessage with the vendor label xiaomi.
                    XiaomiPushClient.getValidTokens().createChannel(context, uri);
                }
            }
        });
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.debug(TAG, "onNotificationMessageClicked is called. " + message.toString());
        String uri = message.getContent();
        if (!TextUtils.isEmpty(uri)) {
            Redirect redirect = Redirect.build(uri);
            // A null Redirect ends click handling without opening any screen.
            if (redirect == null) {
                return;
            }
            PushManager.launchMainActivity(context, redirect);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

    }

    @Override
    public void onReceiveRegisterResult(final Context context, final MiPushCommandMessage message) {

        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                String command = message.getCommand();
                List<String> arguments = message.getCommandArguments();
                // Only the first argument is used as the token. A null or empty list gives a null
                // token, which is still passed to updateToken when the result code is 0.
                String token = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
                if ("register".equals(command)) {
                    // Any other command, or a non-zero result code, leaves the stored token
                    // unchanged.
                    if (message.getResultCode() == 0L) {
                        Logger.debug(TAG, "TOKEN->" + token);
                        XiaomiPushClient.getValidTokens().updateToken(token);
                    }
                }
            }
        });
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.debug(TAG, "onNotificationMessageArrived is called. " + message.toString());
    }
}
