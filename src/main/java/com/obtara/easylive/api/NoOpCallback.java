package com.obtara.easylive.api;

/**
 * Success data is discarded, and onSuccess is final so subclasses cannot change that.
 */
public class NoOpCallback extends ApiObserver<Object> {
    @Override
    protected final void onSuccess(Object data) {

    }

    /**
     * Whether an unhandled connection error shows the network-error toast; returns this for
     * chaining into subscribe.
     */
    public NoOpCallback withToast(boolean showToast) {
        setShowNetworkError(showToast);
        return this;
    }
}
