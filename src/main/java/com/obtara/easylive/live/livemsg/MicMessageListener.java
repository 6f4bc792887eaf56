/*
 * Carries mic-related WebSocket events, type codes 42, 43 and 48 to 50, to a listener through
 * MicMessageDispatcher. dispatch casts each payload to the model its callback takes. It reports
 * true only when the code is one of these five.
 */
package com.obtara.easylive.live.livemsg;

import com.obtara.easylive.live.controller.WebSocketMessageController;

public interface MicMessageListener {
    // 收到请求列表
    void onMicInfoList(WebSocketMessageController.MicInfoListModel micInfoListModel);

    // 申连麦结束
    void onFinishMyMic(WebSocketMessageController.FinishMyMic finishMyMicModel);

    // 收到告警
    void onAlert(WebSocketMessageController.AlertMsg alertMsg);


    //换麦上（听）
    void onChangeMic(WebSocketMessageController.ChangeMicMsg changeMicMsg);

    //换麦下（说）
    void onControlMic(WebSocketMessageController.ControlMicMsg controlMicMsg);

    class MicMessageDispatcher implements MessageHandler {
        private final MicMessageListener listener;

        public MicMessageDispatcher(MicMessageListener listener) {
            this.listener = listener;
        }

        @Override
        public <T> boolean dispatch(int type, T data) {
            // The payload class must match the code. For example, type 50 must carry an AlertMsg,
            // or the cast throws ClassCastException.
            switch (type) {
                case 48: {
                    listener.onMicInfoList((WebSocketMessageController.MicInfoListModel) data);
                    break;
                }
                case 49: {
                    listener.onFinishMyMic((WebSocketMessageController.FinishMyMic) data);
                    break;
                }
                case 50: {
                    listener.onAlert((WebSocketMessageController.AlertMsg) data);
                    break;
                }



                // Codes 42 and 43 sit after 48 to 50 in the switch. The order does not matter,
                // because each case breaks.
                case 42: {
                    listener.onChangeMic((WebSocketMessageController.ChangeMicMsg) data);
                    break;
                }
                case 43: {
                    listener.onControlMic((WebSocketMessageController.ControlMicMsg) data);
                    break;
                }

                // Any other code, including the channel codes 57 to 62 handled by
                // PkMessageDispatcher, returns false.
                default:
                    return false;
            }
            return true;
        }
    }
}
