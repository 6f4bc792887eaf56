package com.obtara.easylive;

/**
 * Both callbacks run through SerializableUtils.post, after the local session has been logged out.
 */
public interface SessionListener {
    void onInvalidToken();

    void onSessionUpdate(String userId, String token, String type);
}
