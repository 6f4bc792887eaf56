/*
 * Delivers bitrate information messages, type code 53, to one listener through a MessageHandler
 * dispatcher.
 */
package com.obtara.easylive.live.livemsg;

import com.obtara.easylive.live.controller.WebSocketMessageController;

public interface BitrateListener {
    //比特率信息
    void onBitrateInfo(WebSocketMessageController.Bitrateinfo bitrateinfo);


    class BitrateDispatcher implements MessageHandler {
        private final BitrateListener listener;

        public BitrateDispatcher(BitrateListener listener) {
            this.listener = listener;
        }

        @Override
        public <T> boolean dispatch(int type, T data) {
            // Only type 53 is claimed, and its data must be a Bitrateinfo. Every other type
            // returns false untouched.
            switch (type) {
                case 53: {
                    listener.onBitrateInfo((WebSocketMessageController.Bitrateinfo) data);
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    }

}
