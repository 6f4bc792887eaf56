package com.obtara.easylive.net.downloader.base;

import android.os.SystemClock;

import com.tortavio.volley.VolleyLog;

/**
 * 描述：下载请求任务
 */
public class DownloadRequest implements Comparable {
    /**
     * The worker creates this class with newInstance(), so it needs an accessible no-arg
     * constructor.
     */
    private Class<? extends Downloader> downloaderClass;
    protected final String url;
    protected final String filePath;
    /** 本地已有文件路径. */
    protected String localPath;
    /**
     * Listener interface for the response callback.
     */
    protected DownloadListeners.Listener listener;

    protected Object tag;
    /** Whether or not this request has been canceled. */
    private volatile boolean canceled = false;

    private RequestQueue queue;
    /** Sequence number of this request, used to enforce FIFO ordering. */
    private int sequence;
    /** Retry count of this request. */
    private int retryCount;

    /**
     * Creates a new request for the given downloader class, URL, target file path and listener.
     */
    public DownloadRequest(Class<? extends Downloader> cls, String url, String filePath, DownloadListeners
            .Listener listener) {
        this.downloaderClass = cls;
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    public DownloadRequest(Class<? extends Downloader> cls, String url, String filePath, Object tag, DownloadListeners
            .Listener listener) {
        this.downloaderClass = cls;
        this.url = url;
        this.filePath = filePath;
        this.tag = tag;
        this.listener = listener;
    }

    private long startTime = 0;

    /** 记录下载任务开始时间 */
    public void addMarker(String log) {
        // The log text is ignored. With markers disabled, only the first call stamps the start
        // time and later calls keep it.
        if (!VolleyLog.MarkerLog.ENABLED && startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }


    /**
     * Notifies the request queue that this request has finished (successfully or with error).
     * <p/>
     * <p>Also logs the duration of this request if it took 3 seconds or longer.</p>
     */
    void finish(final String tag) {
        // Leaving the in-flight set lets a request with the same URL be queued again.
        if (queue != null) {
            queue.finish(this);
        }
        if (!VolleyLog.MarkerLog.ENABLED) {
            final long now = SystemClock.elapsedRealtime();
            final long duration = now - startTime;
            if (duration >= 3000) {//3s日志记录
                VolleyLog.d("%d ms: %s", duration, this.toString());
            }
        }

    }


    public void setQueue(RequestQueue queue) {
        this.queue = queue;
    }

    /**
     * 取消请求任务.
     */
    public void cancel() {
        // Only sets a flag. The worker checks it before starting and between 4 KB reads, so a
        // running download stops at the next buffer.
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public enum Priority {
        NORMAL,
        IMMEDIATE
    }

    /**
     * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by default.
     */
    public Priority getPriority() {
        return priority;
    }

    /**
     * Our comparator sorts from high to low priority, and secondly by
     * sequence number to provide FIFO ordering.
     */
    public int compare(DownloadRequest other) {
        // IMMEDIATE has the higher ordinal, so right minus left puts it first. Equal priorities
        // run lower sequences first: sequences 5 and 9 at NORMAL give -4, so 5 runs first.
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // Identical priorities - fall back to sequence number.
        return left == right ? this.sequence - other.sequence : right.ordinal() - left.ordinal();
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * The priority of this request; {@link Priority#NORMAL} by default.
     */
    private Priority priority = Priority.NORMAL;


    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public DownloadListeners.Listener getListener() {
        return listener;
    }

    public Object getTag() {
        return tag;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Identity is the URL alone, so two requests for one URL with different file paths are
     * duplicates to the queue's set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DownloadRequest request = (DownloadRequest) o;

        if (url != null ? !url.equals(request.url) : request.url != null) {
            return false;
        }

        return true;
    }

    /**
     * Hashes only the URL, to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        return result;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for any argument that is not a DownloadRequest.
        return this.compare((DownloadRequest) another);
    }

    public Class getDownloaderClass() {
        return downloaderClass;
    }
}
