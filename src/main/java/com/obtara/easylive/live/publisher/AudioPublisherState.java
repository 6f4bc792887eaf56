/*
 * Keeps one static publishing state for the whole process; isLiving is true only after startLiving
 * and until stopLiving or reset.
 */
package com.obtara.easylive.live.publisher;

public class AudioPublisherState {

    private static int liveState = 0; // 0 未开始直播, 1 直播中, 2 直播结束

    public static void reset() {
        liveState = 0;
    }

    public static void startLiving() {
        liveState = 1;
    }

    public static void stopLiving() {
        liveState = 2;
    }

    public static boolean isLiving() {
        return liveState == 1;
    }
}
