/*
 * Every TickHandler shares one background HandlerThread, started once when the class loads, so
 * handleMessage and the listener's onTick run on that thread, not the main thread. Each message's
 * arg2 is read as a duration, and only positive values reach the listener.
 */
package com.obtara.easylive.live.publisher.component;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class TickHandler extends Handler {
    private static final HandlerThread timeThread = new HandlerThread("TimeDispatcher");
    private TickListener listener;

    static {
        timeThread.start();
    }

    public TickHandler() {
        super(timeThread.getLooper());
    }

    public interface TickListener {
        void onTick(int duration);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            int second = msg.arg2;
            // Negative values are clamped to 0 and then skipped; for example, arg2 = -3 becomes 0
            // and triggers no call.
            second = Math.max(second, 0);
            if (second > 0) {
                if (listener != null) {
                    listener.onTick(second);
                } 
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }
}
