/*
 * Handles the broadcast fired when a push notification is tapped. It forwards the serialized
 * Redirect extra to MainActivity unless the user is on mic or publishing audio.
 */
package com.obtara.easylive.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.pages.main.activitys.MainActivity;

/**
 * Description : 启动MainActivity
 */

public class PushMediumReceiver extends BroadcastReceiver {

    public static final String TAG = "PushMediumReceiver";

    public PushMediumReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG + " onReceive");
        if (!LiveMicManager.getInstance().isOnMic() && !AudioPublisherState.isLiving()) {
            Intent newIntent = new Intent(context, MainActivity.class);
            newIntent.putExtra("com.obtara.easylive.push.MESSAGE", intent.getSerializableExtra("com.obtara.easylive.push.MESSAGE"));
            // CLEAR_TOP brings an existing MainActivity forward and closes the activities above
            // it.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The activity starts only for a non-Activity context, where NEW_TASK is required.
            if (!(context instanceof Activity)) {
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }
        }

    }
}
