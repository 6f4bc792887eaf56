package com.obtara.easylive.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background executors: a cached pool for independent jobs and one single thread for jobs
 * that must run one after another.
 */
public class ThreadPoolUtil {

    private static ExecutorService cachedPool;
    private static ExecutorService singlePool;

    public static synchronized void runOnCachedThread(Runnable r) {
        if (cachedPool == null) {
            cachedPool = Executors.newCachedThreadPool();
        }
        cachedPool.execute(r);
    }

    public static synchronized void runOnSingleThread(Runnable r) {
        if (singlePool == null) {
            singlePool = Executors.newSingleThreadExecutor();
        }
        singlePool.execute(r);
    }
}
