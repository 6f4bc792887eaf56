/*
 * Holds a single shared request queue behind an eagerly created singleton, so every enqueue feeds
 * the same pool of worker threads.
 */
package com.obtara.easylive.net.downloader.base;

/**
 * 描述：下载触发管理器，使用单例模式，DownloadManager.getInstance().enqueue(request);
 */
public class DownloadManager {

    private static DownloadManager instance = new DownloadManager();

    private RequestQueue mQueue = new RequestQueue();

    public static DownloadManager getInstance() {
        // The first call starts the workers, and later calls start them again only if the queue
        // was stopped.
        if (!instance.mQueue.isRunning()) {
            instance.mQueue.start();
        }
        return instance;
    }

    private DownloadManager() {

    }

    public void enqueue(DownloadRequest request) {
        mQueue.add(request);
    }
}
