/*
 * Holds one process-wide wake lock that keeps the screen on at full brightness. acquire creates
 * the lock and takes it once. release lets it go and clears the field, so a later acquire builds a
 * new one.
 */
package com.obtara.easylive.live.livemsg;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {

    private static PowerManager.WakeLock  wakeLock;

    @SuppressWarnings("deprecation") //SCREEN_BRIGHT_WAKE_LOCK用法废弃，这里需要该功能，意义不大
    public static void acquire(Context context) {
        // A second acquire before release is ignored, so a single release always balances any
        // number of acquires.
        if (wakeLock != null) {
            return;
        }


        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, "easylive:LiveWakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
