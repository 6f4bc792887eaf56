package com.obtara.easylive.utils;

/**
 * Runs code on the main thread; see SerializableUtils, which holds the main-thread handler.
 */
public class UiThreadUtils {

    public static void post(Runnable r) {
        SerializableUtils.post(r);
    }
}
