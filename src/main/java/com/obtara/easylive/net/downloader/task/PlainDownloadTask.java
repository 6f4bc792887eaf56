/*
 * Downloader that forwards every progress value unfiltered and keeps the latest in the request's
 * retry count, which is reset to 0 at start. It uses the same listener channels as DownloadTask:
 * onError for progress, onProgress for a failure code, onStart for cancel, and onSuccess with the
 * File.
 */
package com.obtara.easylive.net.downloader.task;

import com.obtara.easylive.net.downloader.base.DownloadListeners;
import com.obtara.easylive.net.downloader.base.FileDownloader;
import com.obtara.easylive.utils.FileHelper;

import java.io.File;

public class PlainDownloadTask extends FileDownloader {

    @Override
    protected void onStart() {
        request.setRetryCount(0);
    }

    @Override
    protected void onComplete(File output, boolean isRange) {
        DownloadListeners.Listener listener = request.getListener();
        if (listener != null) {
            listener.onSuccess(output);
        }
    }

    @Override
    protected void onError(int errorCode, String message) {
        DownloadListeners.Listener listener = request.getListener();
        if (listener != null) {
            listener.onProgress(errorCode);
        }
    }

    /**
     * On cancel the partial file at the request's path is removed before the listener hears of it;
     * on error the file is left in place.
     */
    @Override
    protected void onCancel() {
        FileHelper.deletePath(request.getFilePath());
        DownloadListeners.Listener listener = request.getListener();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onProgress(int progress, long networkSpeed) {
        request.setRetryCount(progress);
        DownloadListeners.Listener listener = request.getListener();
        if (listener != null) {
            listener.onError(progress);
        }
    }
}
