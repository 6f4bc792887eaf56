package com.obtara.easylive.live.callback;

/**
 * Notified when the live room opens and when it closes.
 */
public interface RoomListener {
    void onRoomOpened();

    void onRoomClosed();
}
