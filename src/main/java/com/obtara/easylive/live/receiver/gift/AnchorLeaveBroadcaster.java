/*
 * Sends an in-process broadcast with action ANCHOR_LEAVE, carrying the anchor id and the leave
 * flag. Receivers registered with LocalBroadcastManager for that action get it.
 */
package com.obtara.easylive.live.receiver.gift;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obtara.easylive.utils.AppContextHolder;

public class AnchorLeaveBroadcaster {

    public static void sendAnchorLeave(int anchorId, boolean isLeaved) {
        Intent intent = new Intent();
        intent.putExtra("anchor_user_id", anchorId);
        intent.putExtra("mic_room_in", isLeaved);
        intent.setAction("ANCHOR_LEAVE");
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
    }
}
