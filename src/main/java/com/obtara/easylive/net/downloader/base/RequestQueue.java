/*
 * Feeds download requests to a fixed pool of three DownloadWorker threads through one shared
 * priority queue. A set tracks requests that are queued or running, so a second request for the
 * same URL is not queued again. add gives each new request an increasing sequence number before
 * queueing it. A duplicate only marks the tracked request IMMEDIATE when it asks for that.
 * Requests call finish when done, which drops them from the set.
 */
package com.obtara.easylive.net.downloader.base;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述：下载任务队列，添加下载任务
 */
public class RequestQueue {

    private final PriorityBlockingQueue<DownloadRequest> queue = new PriorityBlockingQueue<DownloadRequest>();
    /**
     * Matches requests by URL through DownloadRequest.equals and hashCode; it is guarded by its
     * own monitor, not by lock.
     */
    private final Set<DownloadRequest> currentRequests = new HashSet<DownloadRequest>();
    private final Object lock = new Object();

    /**
     * Pool size: at most three downloads run at once.
     */
    private final DownloadWorker[] workers = new DownloadWorker[3];

    private boolean running;

    /** Number generator for request sequencing. */
    private AtomicInteger sequenceGenerator = new AtomicInteger();

    /**
     * Starts the dispatchers in this queue.
     */
    public void start() {
        synchronized (lock) {
            // Asks any earlier workers to quit first; a worker that is busy downloading exits once
            // it returns to take.
            stop();
            // Create download workers (and corresponding threads) up to the pool size.
            for (int i = 0; i < workers.length; i++) {
                workers[i] = new DownloadWorker(queue);
                workers[i].start();
            }
            running = true;
        }
    }

    /**
     * Stops dispatchers.
     */
    public void stop() {
        synchronized (lock) {
            for (int i = 0; i < workers.length; i++) {
                if (workers[i] != null) {
                    workers[i].quit();
                }
            }
            running = false;
        }
    }

    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    public DownloadRequest add(final DownloadRequest request) {
        request.setQueue(this);

        boolean isNewItem;
        synchronized (currentRequests) {
            // Set.add returns false when a request with the same URL is already tracked; the
            // duplicate object is then neither queued nor kept.
            isNewItem = currentRequests.add(request);
        }
        if (isNewItem) {
            // Process requests in the order they are added.
            request.setSequence(getSequenceNumber());
            request.addMarker("add-to-queue");

            queue.add(request);
        } else if (request.getPriority() == DownloadRequest.Priority.IMMEDIATE) {
            synchronized (currentRequests) {
                for (DownloadRequest item : currentRequests) {
                    if (item.equals(request)) {
                        item.setPriority(DownloadRequest.Priority.IMMEDIATE);
                    }
                }
            }
        }
        return request;

    }

    /**
     * Called from DownloadRequest.finish; removing the request by URL lets the same URL be added
     * again.
     */
    void finish(DownloadRequest request) {
        // Remove from the set of requests currently being processed.

        synchronized (currentRequests) {
            currentRequests.remove(request);
        }

    }

    /**
     * Gets a sequence number.
     */
    private int getSequenceNumber() {
        // Starts at 1 and only grows, so earlier adds are served first among equal priorities.
        return sequenceGenerator.incrementAndGet();
    }

}
