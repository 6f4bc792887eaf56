package com.obtara.easylive;

import android.app.Activity;

/**
 * EasyLiveManager calls these only from runnables passed to SerializableUtils.post.
 */
public interface UserSessionHandler {
    void requestUser(Activity activity, ResultCallback<Object> callback);

    void onLogin(int userId, String token);

    void onUserError(int code, String message);
}
