/*
 * Declares the callbacks for beckoning events pushed over the WebSocket, plus a dispatcher that
 * maps message type codes 81 to 84 onto them. dispatch returns true when the type belongs here and
 * false for any other code, so a caller can hand the message to another handler.
 */
package com.obtara.easylive.live.livemsg;

import com.obtara.easylive.live.controller.WebSocketMessageController;

public interface BeckoningListener {
    //打call开始
    void onBeckoningStart();
    //打call结束
    void onBeckoningStop();
    //打call鸡毛扫地
    void onBeckoningCleanUp(WebSocketMessageController.BeckoningCleanUpMessage beckoningCleanUpMessage);
    //打call消息推送
    void onBeckoning(WebSocketMessageController.BeckoningMessage beckoningMessage);


    class BeckoningDispatcher implements MessageHandler {
        private final BeckoningListener listener;

        public BeckoningDispatcher(BeckoningListener listener) {
            this.listener = listener;
        }

        @Override
        public <T> boolean dispatch(int type, T data) {
            // Start (81) and stop (82) carry no payload, so data is ignored for them. For 83 and
            // 84 the data must be the matching message class, or the cast throws
            // ClassCastException.
            switch (type) {
                case 81: {
                    listener.onBeckoningStart();
                    break;
                }
                case 82: {
                    listener.onBeckoningStop();
                    break;
                }
                case 83: {
                    listener.onBeckoningCleanUp((WebSocketMessageController.BeckoningCleanUpMessage) data);
                    break;
                }
                case 84: {
                    listener.onBeckoning((WebSocketMessageController.BeckoningMessage) data);
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    }
}
