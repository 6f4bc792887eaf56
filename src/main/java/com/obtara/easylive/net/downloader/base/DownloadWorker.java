/*
 * Runs as a background thread that takes download requests one at a time from a priority queue
 * shared with other workers. It hands each request to a downloader whose type comes from the
 * request's downloader class. A request canceled while waiting is finished without downloading.
 * When the downloader returns or throws DownloadError, the request is finished, which drops it
 * from the owning queue's set of current requests. quit sets a flag and then interrupts the
 * thread, so a blocked take wakes up and the loop returns.
 */
package com.obtara.easylive.net.downloader.base;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import com.obtara.easylive.config.Logger;

/**
 * 描述：下载引擎逻辑
 */
public class DownloadWorker extends Thread {

    /**
     * Shared by all workers so that each new thread gets a distinct number in its name.
     */
    static AtomicInteger threadCounter = new AtomicInteger();
    /** The queue of requests to service. */
    private final PriorityBlockingQueue<DownloadRequest> queue;
    /**
     * The downloader currently used by this worker.
     */
    private Downloader downloader;

    /**
     * Cleared to null before each blocking take and set once a request is about to download;
     * volatile so a read from another thread sees the latest value.
     */
    private volatile DownloadRequest currentRequest;

    /** Used to tell the dispatcher to die. */
    private volatile boolean quit = false;

    /**
     * Creates a new download dispatcher thread with the specified queue.
     *
     * @param queue The queue of requests to download
     */
    public DownloadWorker(PriorityBlockingQueue<DownloadRequest> queue) {
        this.setName("DownlaodWork #" + threadCounter.incrementAndGet());
        this.queue = queue;
    }

    @Override
    public void run() {
        // Lowers this thread's scheduling priority on Android so downloads yield to foreground
        // work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            final DownloadRequest request;
            try {
                currentRequest = null;
                // Blocks until a request is available; the queue hands out IMMEDIATE before
                // NORMAL, then the lowest sequence number first.
                request = queue.take();
                Logger.info("downloader", getName() + " take request:" + request.getSequence() + " priorty=" +
                        request.getPriority() + " queue.size=" + queue.size());
            } catch (InterruptedException e) {
                Logger.error("tortavio_downloader", "downloader " + getName() + " InterruptedException!!");
                // An interrupt without the quit flag is ignored, and the loop goes back to
                // waiting.
                if (quit) {
                    return;
                }
                continue;
            }
            // Records the start time that finish later uses for its slow-download log.
            request.addMarker("download-queue-take");


            // A request canceled while queued is still finished so that its URL can be added
            // again.
            if (request.isCanceled()) {
                request.finish("network-discard-cancelled");
                continue;
            }
            currentRequest = request;

            try {
                // Reuses this thread's downloader when the class matches, so consecutive requests
                // of the same class share one instance on this worker.
                prepareDownloader(request.getDownloaderClass());
                downloader.download(request);
                Logger.info("tortavio_downloader", getName() + " take request:" + request.getSequence() + " " +
                        "finished!");
                request.finish("delete-done");
            } catch (DownloadError e) {
                Logger.error("tortavio_downloader", getName() + " take request:" + request.getSequence() + " " +
                        "failed: " + e);
                request.finish("download-error");
            }
        }
    }


    /**
     * The flag must be set before interrupting; otherwise the interrupted take would only continue
     * the loop.
     */
    public void quit() {
        quit = true;
        interrupt();
    }

    private void prepareDownloader(Class<? extends Downloader> downloaderCls) {
        try {
            // Compares classes by name; a different class replaces the cached downloader with a
            // new instance built by its no-argument constructor.
            if (downloader == null || !downloader.getClass().getName().equals(downloaderCls.getName())) {
                downloader = downloaderCls.newInstance();
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}
