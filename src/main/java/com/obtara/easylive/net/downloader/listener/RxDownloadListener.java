/*
 * Turns downloader listener callbacks into reactive-streams Subscriber signals: scaled progress
 * becomes onNext with a ProgressEvent, success becomes onComplete, and failure or cancel becomes
 * onError with one of the two inner throwables. Every callback does nothing while emitter is null.
 */
package com.obtara.easylive.net.downloader.listener;

import com.obtara.easylive.net.downloader.base.DownloadListeners;

import org.reactivestreams.Subscriber;

public class RxDownloadListener implements DownloadListeners.Listener {

    /**
     * An inner non-static class, so each instance needs an enclosing RxDownloadListener; its
     * message is the error code in decimal, so code 404 gives "404".
     */
    public class DownloadException extends Throwable {
        private int errorcode = 0;

        public DownloadException(int errorcode) {
            this.errorcode = errorcode;

        }

        @Override
        public String getMessage() {
            return String.valueOf(errorcode);
        }
    }

    public class DownloadCancleException extends Throwable {

        @Override
        public String getMessage() {
            return "Download Cancle";
        }
    }

    public static class ProgressEvent {
        private int index;
        private int progress;

        public ProgressEvent(int index, int progress) {
            this.index = index;
            this.progress = progress;
        }
    }

    private Subscriber<ProgressEvent> emitter;

    private int taskIndex;
    private float ratio;
    private int progress;

    public int getTaskIndex() {
        return taskIndex;
    }


    @Override
    public void onSuccess(Object o) {
        if (emitter != null) {
            emitter.onComplete();
        }
    }


    /**
     * The failure channel: the code that arrives here is wrapped in a DownloadException.
     */
    @Override
    public void onProgress(int i) {
        if (emitter != null) {
            emitter.onError(new DownloadException(i));
        }
    }


    /**
     * The progress channel: i is scaled by ratio, then emitted with this listener's task index.
     */
    @Override
    public void onError(int i) {
        if (emitter != null) {
            updateProgress(i);
            ProgressEvent progressEvent = new ProgressEvent(getTaskIndex(), progress);
            emitter.onNext(progressEvent);
        }
    }


    @Override
    public void onStart() {
        if (emitter != null) {
            emitter.onError(new DownloadCancleException());
        }
    }

    /**
     * The cast truncates toward zero; 50 with a ratio of 0.4 gives 20.
     */
    private void updateProgress(int progress) {
        this.progress = (int) (progress * ratio);
    }

}
