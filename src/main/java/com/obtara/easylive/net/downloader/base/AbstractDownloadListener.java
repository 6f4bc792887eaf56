/*
 * Gives every listener callback an empty body, so a subclass overrides only the download events it
 * needs and ignores the rest.
 */
package com.obtara.easylive.net.downloader.base;

/**
 * 描述：AbstractDownloadListener
 */
public abstract class AbstractDownloadListener implements DownloadListeners.Listener {

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSuccess(Object response) {

    }

    @Override
    public void onError(int errorCode) {

    }
}
