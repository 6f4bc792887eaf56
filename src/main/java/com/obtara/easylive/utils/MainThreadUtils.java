package com.obtara.easylive.utils;

/**
 * Runs code on the main thread; see SerializableUtils, which holds the main-thread handler.
 */
public class MainThreadUtils {

    public static void post(Runnable r) {
        SerializableUtils.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        SerializableUtils.postDelayed(r, delayMillis);
    }
}
