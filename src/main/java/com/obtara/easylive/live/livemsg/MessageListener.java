/*
 * Turns WebSocket messages into typed callbacks: each listener method takes one model class from
 * WebSocketMessageController. ModelDispatcher wraps one listener and maps an integer message type
 * to the matching method, casting the model. dispatch returns true when the type is one of the
 * seven it knows and false otherwise, leaving unknown types to the caller.
 */
package com.obtara.easylive.live.livemsg;

import com.obtara.easylive.live.controller.WebSocketMessageController;

/**
 * 描述：WebSocket消息监听器
 */
public interface MessageListener {

    void onReset(WebSocketMessageController.Reset reset);

    void onKickOff(WebSocketMessageController.KickOffUserModel model);

    void onDisableMsg(WebSocketMessageController.DisableMsgModel model);

    void onMLReady(WebSocketMessageController.MLReadyConnectMessage mlReadyConnectMessage);

    void onPauseLive(WebSocketMessageController.PauseModel pauseModel);

    void onResumeLive(WebSocketMessageController.ResumeModel resumeModel);

    void onPKPunish(WebSocketMessageController.PKPunishPropMsg propMsg);

    /**
     * 消息分发器，依据消息类型回调相应的方法
     */
    class ModelDispatcher implements MessageHandler {
        private final MessageListener handler;

        public ModelDispatcher(final MessageListener handler) {
            this.handler = handler;
        }

        /**
         * 13 goes to onKickOff, 37 to onReset, 56 to onMLReady, 86 to onPKPunish, 30 to
         * onDisableMsg, 32 to onPauseLive and 33 to onResumeLive. A model of the wrong class for
         * its type throws ClassCastException; a null model passes the cast and reaches the
         * listener as null.
         */
        @Override
        public <T> boolean dispatch(final int msgType, final T model) {
            switch (msgType) {
                case 13:
                    handler.onKickOff((WebSocketMessageController.KickOffUserModel) model);
                    break;
                case 37:
                    handler.onReset((WebSocketMessageController.Reset) model);
                    break;
                case 56:
                    handler.onMLReady((WebSocketMessageController.MLReadyConnectMessage) model);
                    break;
                case 86:
                    handler.onPKPunish((WebSocketMessageController.PKPunishPropMsg) model);
                    break;
                case 30:
                    handler.onDisableMsg((WebSocketMessageController.DisableMsgModel) model);
                    break;
                case 32:
                    handler.onPauseLive((WebSocketMessageController.PauseModel) model);
                    break;
                case 33:
                    handler.onResumeLive((WebSocketMessageController.ResumeModel) model);
                    break;
                default:
                    return false;
            }

            return true;
        }

    }
}
