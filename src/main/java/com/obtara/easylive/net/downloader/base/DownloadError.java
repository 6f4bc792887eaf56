/*
 * Checked exception that carries a numeric error code for a failed download.
 */
package com.obtara.easylive.net.downloader.base;

/**
 * 描述：DownloadException
 */
public class DownloadError extends Exception {

    public int errorCode;

    public DownloadError(int errorCode) {
        this.errorCode = errorCode;
    }
}
