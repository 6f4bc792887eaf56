/*
 * Callbacks for entering and leaving a room.
 */
package com.obtara.easylive.live.agora.listener;

public interface RoomListener {

    void onEnterRoom();

    void onLeaveRoom();
}
