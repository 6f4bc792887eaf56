/*
 * Combines the request/red-packet, live-message, PK-message and message-handler listeners into one
 * interface a room can implement.
 */
package com.obtara.easylive.live.callback;

import com.obtara.easylive.live.livemsg.LiveMessageListener;
import com.obtara.easylive.live.livemsg.MessageHandler;
import com.obtara.easylive.live.livemsg.PkMessageListener;
import com.obtara.easylive.live.livemsg.RequestAndRedPacketListener;

public interface LiveRoomCallback extends
    RequestAndRedPacketListener, LiveMessageListener, PkMessageListener, MessageHandler {
}
