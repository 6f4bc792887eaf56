package com.obtara.easylive.net.downloader.task;

import com.obtara.easylive.config.Logger2;
import com.obtara.easylive.taskqueue.ITaskCallback;

public class DeleteCallback implements ITaskCallback {
    /**
     * Only logs the task id. The song list passed as o is ignored.
     */
    public void onSuccess(Object o, int taskId) {
        Logger2.debug("DeleteCallback","task#"+taskId+" onSuccess!");
    }

    public void onCancel() {

    }
}
