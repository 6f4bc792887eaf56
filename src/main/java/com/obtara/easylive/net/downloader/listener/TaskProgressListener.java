/*
 * Child listener for one task in a DownloadGroup: it multiplies raw progress by its scale and
 * hands the result to the group under its task index. Success and failure both set the scaled
 * value to 100 times the scale before telling the group, so either outcome fills this task's share
 * of the total.
 */
package com.obtara.easylive.net.downloader.listener;

import com.obtara.easylive.net.downloader.base.DownloadListeners;

public class TaskProgressListener implements DownloadListeners.Listener {

    private int taskIndex;//用于手动统计整体下载进展
    private DownloadGroup group;
    private float scale = 1.0F;
    private int scaledProgress;

    public TaskProgressListener(int taskIndex, float scale) {
        this.taskIndex = taskIndex;
        this.scale = scale;
    }

    public int getTaskIndex() {
        return taskIndex;
    }

    public void setGroup(DownloadGroup group) {
        this.group = group;
    }


    @Override
    public void onSuccess(Object o) {
        updateProgress(100);
        if (group != null) {
            group.onChildSuccess(this, o);
        }
    }


    @Override
    public void onProgress(int i) {
        updateProgress(100);

        if (group != null) {
            group.onChildFailure(this, i);
        }
    }


    /**
     * Progress is scaled only while the listener is attached to a group; 40 with a scale of 0.25
     * reports 10.
     */
    @Override
    public void onError(int i) {
        if (group != null) {
            updateProgress(i);
            group.onChildProgress(this, scaledProgress);
        }

    }


    /**
     * A cancel arrives here and is passed to the group as a child cancel.
     */
    @Override
    public void onStart() {
        if (group != null) {
            group.onChildCancel(this);
        }
    }


    private void updateProgress(int i) {
        scaledProgress = (int) (i * scale);
    }

    public int getScaledProgress() {
        return scaledProgress;
    }
}
