/*
 * Result callback for share and auth handlers: success value or failure.
 */
package com.obtara.easylive;

public interface ResultCallback<T> {

    void onSuccess(T platform);

    void onFailure(int sourceId, String content);
}
