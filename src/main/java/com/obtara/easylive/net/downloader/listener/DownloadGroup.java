/*
 * Tracks a group of download requests whose listeners report into one shared progress total and
 * one outer listener. add links each TaskProgressListener child to this group, start enqueues the
 * requests with DownloadManager and fires onGroupStart, and child callbacks then write their
 * scaled progress into one of four slots chosen by task index. Toward the outer listener, onError
 * carries progress, onProgress a failure code, onStart a cancel and onSuccess the result, the same
 * mapping the task classes use. The group finishes once the slots sum to 100 or more, or when the
 * write task fails or is cancelled.
 */
package com.obtara.easylive.net.downloader.listener;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.net.downloader.base.DownloadListeners;
import com.obtara.easylive.net.downloader.base.DownloadManager;
import com.obtara.easylive.net.downloader.base.DownloadRequest;

import java.util.ArrayList;

public class DownloadGroup implements DownloadListeners.Listener {
    public interface GroupListener {
        void onGroupStart(DownloadGroup group);

        void onGroupFinish(DownloadGroup group);
    }


    //目前支持的下载任务索引
    public static final int TASK_INDEX_FETCH = 101;
    public static final int TASK_INDEX_EXTRACT = 102;
    public static final int TASK_INDEX_WRITE = 103;
    public static final int TASK_INDEX_VERIFY = 104;

    private ArrayList<DownloadRequest> requests;
    private DownloadListeners.Listener listener;
    private GroupListener groupListener;
    //各个下载任务的进展
    public volatile int fetchProgress;
    public volatile int extractProgress;
    public volatile int writeProgress;
    public volatile int verifyProgress;


    public DownloadGroup(DownloadListeners.Listener listener, GroupListener groupListener) {
        this.listener = listener;
        this.groupListener = groupListener;
    }

    /**
     * The list is created even when the request is null.
     */
    public void add(DownloadRequest request) {
        if (requests == null) {
            requests = new ArrayList<>();
        }
        // A null request is dropped; a request with another listener type is kept but never
        // reports into the group, since only a TaskProgressListener gets setGroup.
        if (request == null) {
            return;
        }

        //把组控制对象放入单一子任务
        if (request.getListener() != null && request.getListener() instanceof TaskProgressListener) {
            ((TaskProgressListener) request.getListener()).setGroup(this);
        }
        requests.add(request);
    }

    /**
     * Requests are enqueued in insertion order and onGroupStart follows; if add was never called
     * the list is null and neither happens.
     */
    public void start() {
        if (requests != null) {
            for (DownloadRequest request : requests) {
                DownloadManager.getInstance().enqueue(request);
            }
            groupListener.onGroupStart(this);
        }
    }

    /**
     * Cancels each request that is not already cancelled.
     */
    public void pause() {
        if (requests != null) {
            for (DownloadRequest request : requests) {
                if (!request.isCanceled()) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Synchronized with updateChildProgress so the four slots are read as one set. Example: a task
     * with scale 1.0 that gets the -1 start signal stores -1, and a sum of -1 is clamped to 0.
     */
    public synchronized int getTotalProgress() {

        Logger.trace("progress", fetchProgress + " " + extractProgress + "  " + writeProgress + " " + verifyProgress + "\n");

        int progress = fetchProgress + extractProgress + writeProgress + verifyProgress;
        if (progress < 0) {
            progress = 0;
        }
        return progress;
    }

    public boolean isComplete() {
        return getTotalProgress() >= 100;
    }

    /**
     * Each call made while the total is at least 100 notifies onGroupFinish again.
     */
    public boolean tryFinish() {
        if (isComplete()) {
            groupListener.onGroupFinish(this);
            return true;
        }
        return false;
    }

    /**
     * These four overrides pass events straight to the outer listener and drop them when none was
     * given.
     */
    @Override
    public void onError(int i) {
        if (listener != null) {
            listener.onError(i);
        }
    }

    @Override
    public void onSuccess(Object o) {
        if (listener != null) {
            listener.onSuccess(o);
        }
    }


    @Override
    public void onProgress(int i) {
        if (listener != null) {
            listener.onProgress(i);
        }
    }


    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }


    /**
     * The child's value is stored, then the group's whole sum, not the child's value, goes out on
     * the progress channel onError.
     */
    public void onChildProgress(TaskProgressListener child, int i) {
        updateChildProgress(child, i);
        onError(getTotalProgress());
    }

    /**
     * The child has already set its scaled progress to 100 times its scale, so its slot fills;
     * success is forwarded only if that brings the total to 100, otherwise nothing goes out.
     */
    public void onChildSuccess(TaskProgressListener child, Object o) {
        updateChildProgress(child, child.getScaledProgress());

        if (tryFinish()) {
            onSuccess(o);
        }
    }

    /**
     * A failed child also counts as full, because TaskProgressListener.onProgress first sets 100
     * times its scale; if that completes the total the group reports success with null. Otherwise
     * only a write-task failure ends the group and forwards the code.
     */
    public void onChildFailure(TaskProgressListener child, int i) {
        updateChildProgress(child, child.getScaledProgress());
        if (tryFinish()) {
            onSuccess(null);
        } else if (TASK_INDEX_WRITE == child.getTaskIndex()) {
            //下载失败直接结束
            groupListener.onGroupFinish(this);
            onProgress(i);
        }
    }

    /**
     * Cancels of tasks other than the write task are ignored.
     */
    public void onChildCancel(TaskProgressListener child) {
        if (TASK_INDEX_WRITE == child.getTaskIndex()) {
            //取消直接结束
            groupListener.onGroupFinish(this);
            onStart(); //取消任务
        }
    }

    /**
     * An unknown task index matches no case and changes no slot.
     */
    private synchronized void updateChildProgress(TaskProgressListener child, int progress) {
        switch (child.getTaskIndex()) {
            case TASK_INDEX_FETCH:
                fetchProgress = progress;
                break;
            case TASK_INDEX_EXTRACT:
                extractProgress = progress;
                break;
            case TASK_INDEX_WRITE:
                writeProgress = progress;
                break;
            case TASK_INDEX_VERIFY:
                verifyProgress = progress;
                break;
            default:
                break;
        }
    }

}
