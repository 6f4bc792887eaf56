/*
 * Runs posted tasks one at a time, in posting order, on a single background thread that starts
 * when the class first loads.
 */
package com.obtara.easylive.push;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Description : 统一的工作线程
 */

public final class BackgroundExecutor {

    private final static HandlerThread thread;

    private final static Handler handler;

    static {
        thread = new HandlerThread("AsyncHandler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

}
