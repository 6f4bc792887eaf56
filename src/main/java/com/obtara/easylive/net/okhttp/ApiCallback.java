package com.obtara.easylive.net.okhttp;

import com.obtara.easylive.net.callback.ApiResponseListener;

/**
 * The callback the OkGo-based API calls use: parses the reply into the listener's type and hands
 * the result or the error to the listener (see JsonCallback).
 */
public class ApiCallback<T> extends JsonCallback<T> {
    public ApiCallback(ApiResponseListener<T> listener) {
        super(listener);
    }
}
