package com.obtara.easylive.live.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives ACTION_HEADSET_PLUG and tells every added listener whether a wired headset is now
 * plugged in. Registered by the live fragments on the application context.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    public interface HeadsetListener {
        void onHeadsetPlug(Context context, boolean plugged);
    }

    private final List<HeadsetListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(HeadsetListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(HeadsetListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        // "state" is 1 when plugged in and 0 when unplugged.
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        for (HeadsetListener listener : listeners) {
            listener.onHeadsetPlug(context, plugged);
        }
    }
}
