/*
 * Routes two WebSocket types to one listener: 55 for changes to the mic-link request list and 90
 * for red-packet messages. dispatch returns false for every other code.
 */
package com.obtara.easylive.live.livemsg;

import com.obtara.easylive.live.controller.WebSocketMessageController;

public interface RequestAndRedPacketListener {


    //连麦申请列表变化
    void onRequestListUpdate(WebSocketMessageController.MLRequestListUpdateMessage requestListUpdate);


    // 接收红包 (type 90: only added to the chat, no popup)
    void onRedPacketMessage(WebSocketMessageController.RedPacketMsg redPacketMsg);


    class RequestAndRedPacketDispatcher implements MessageHandler {
        private final RequestAndRedPacketListener listener;

        public RequestAndRedPacketDispatcher(RequestAndRedPacketListener listener) {
            this.listener = listener;
        }

        @Override
        public <T> boolean dispatch(int type, T data) {
            // Case 90 comes before 55. Each case breaks, so the order has no effect.
            switch (type) {
                case 90: {
                    listener.onRedPacketMessage((WebSocketMessageController.RedPacketMsg) data);
                    break;
                }
                case 55: {
                    // The payload must be an MLRequestListUpdateMessage, or the cast throws out of
                    // dispatch.
                    listener.onRequestListUpdate((WebSocketMessageController.MLRequestListUpdateMessage) data);
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    }

}
