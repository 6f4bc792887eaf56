/*
 * Handles vivo push notification clicks by opening the main screen, routed by the message's skip
 * content when it has any.
 */
package com.obtara.easylive.push.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.push.Redirect;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(final Context context, UPSNotificationMessage message) {

        String uri = message.getSkipContent();
        if (TextUtils.isEmpty(uri)) {
            // With no skip content, MainActivity opens directly. FLAG_ACTIVITY_NEW_TASK is needed
            // because a receiver's context is not an activity.
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            PushManager.launchMainActivity(context, Redirect.build(uri));
        }
    }

    /**
     * Left empty; VivoPushClient reads the registration ID itself after turning push on.
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {

    }
}
