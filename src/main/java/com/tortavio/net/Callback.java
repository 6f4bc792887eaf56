/*
 * Reports an HTTP request's outcome: response body, failure, or network error.
 */
package com.tortavio.net;

public interface Callback {
    void onSuccess(String content);

    void onFail();

    void onNetworkError();
}
