/*
 * Deletion callback that only logs the finished task's id on success and does nothing on cancel.
 */
package com.obtara.easylive.net.downloader.task;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.taskqueue.ITaskCallback;

public class DeleteCallback implements ITaskCallback {
    public void onSuccess(Object o, int taskId) {
        Logger.debug("DeleteCallback","task#"+taskId+" onSuccess!");
    }

    public void onCancel() {

    }
}
