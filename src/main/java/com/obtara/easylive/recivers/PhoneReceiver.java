/*
 * Reacts to a broadcast by reading the current call state from TelephonyManager. When a call is
 * off-hook, it sends an app-wide EASYLIVE_BROADCAST_PHONE broadcast; the ringing and idle states
 * are only logged.
 */
package com.obtara.easylive.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obtara.easylive.global.LiveApplication;

/**
 * 监听打电话的广播
 */

public class PhoneReceiver extends BroadcastReceiver {
    public static final String TAG = PhoneReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w(TAG, "PhoneReceiver[onReceive]");
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the broadcast is ignored.
        if (telephonyManager != null) {
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.w(TAG, "CALL_STATE_RINGING");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.w(TAG, "CALL_STATE_OFFHOOK");
                    sendCallBroadcast();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.w(TAG, "CALL_STATE_IDLE");
                    break;
            }
        }
    }

    private void sendCallBroadcast() {
        Intent intent = new Intent();
        intent.setAction("EASYLIVE_BROADCAST_PHONE");
        // Sent through the application instance rather than the receiver's context. Listeners must
        // register for this exact action string.
        LiveApplication.getInstance().sendBroadcast(intent);
    }

}
