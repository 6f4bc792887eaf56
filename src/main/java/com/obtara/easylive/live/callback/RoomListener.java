package com.obtara.easylive.live.callback;

/**
 * Notified when the viewer's mic-link request is accepted by the server and when it is cancelled.
 */
public interface RoomListener {
    void onRequestSuccess();

    void onMCCancelled();
}
