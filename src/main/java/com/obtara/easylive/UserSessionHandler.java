package com.obtara.easylive;

import android.app.Activity;

/**
 * EasyLiveManager calls these only from runnables passed to SerializableUtils.post.
 */
public interface UserSessionHandler {
    void requestUser(Activity activity, ResultCallback<Object> callback);

    void onError(int code, String msg);

    void onUserError(int code, String message);
}
