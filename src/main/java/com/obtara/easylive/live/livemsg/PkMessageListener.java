/*
 * Gathers the callbacks for PK battles and for the mic-link channel they run on.
 * PkMessageDispatcher routes WebSocket type codes 57 to 62, 65, 68 to 75 and 77 to these
 * callbacks. The channel codes cover joining, leaving, closing, rejection, pausing, resuming and
 * muting. The PK codes cover preparation, start, anchor score updates, settlement, giving up, end
 * punishment, cancelling a restart, invitation updates and time sync. The dispatcher keeps only
 * its listener and does no ordering or filtering, so callbacks arrive in whatever order dispatch
 * is called.
 */
package com.obtara.easylive.live.livemsg;

import com.obtara.easylive.live.controller.WebSocketMessageController;

public interface PkMessageListener {

    ///////////////////////   PK微直播新增消息   ///////////////////////

    //连麦开始
    void onMlJoinChannel(WebSocketMessageController.MLJoinChannelMessage joinChannelData);

    //下麦消息
    void onMlLeaveChannel(WebSocketMessageController.MLLeaveChannelMessage leaveChannelData);

    // 关闭连麦
    void onMlCloseChannel(WebSocketMessageController.MLCloseChannelMessage channelMessage);

    // 拒绝申请
    void onMlRejectConnect(WebSocketMessageController.MLRejectConnectMessage rejectConnectMessage);

    //暂停推流输出
    void onMlPauseChannel(WebSocketMessageController.MLPauseChannelMessage pauseChannelMessage);

    //恢复推流输出
    void onMlResumeChannel(WebSocketMessageController.MLResumeChannelMessage resumeChannelMessage);

    //静音
    void onMlMute(WebSocketMessageController.MLMuteMessage muteMessage);



    ///////////////////////   start PK新增websocket业务   ///////////////////////

    //pk准备开始
    void onPkPrepare(WebSocketMessageController.PkPrepareMsg prepareMsg);

    //PK开始************
    void onPkStart(WebSocketMessageController.PkStartMsg startMsg);

    //更新主播怪兽值
    void onPkAnchorScore(WebSocketMessageController.PkAnchorScoreMsg anchorScoreMsg);

    // PK结算
    void onPkEnd(WebSocketMessageController.PkEndMsg endMsg);



    /*************pk 消息******************/

    //pk时对方主播退出的消息
    void onPkGiveUp(WebSocketMessageController.PkGiveUpMsg giveUpMsg);

    //pk结算后惩罚效果
    void onPkEndPunish(WebSocketMessageController.PkEndPunishMsg punishMsg);

    //取消继续PK
    void onPkCancelRestart(WebSocketMessageController.PkCancelRestartMsg cancelRestartMsg);

    //pk时间同步
    void onPkAsyncPassTime(WebSocketMessageController.PKAsyncPassTimeMsg asyncPassTimeMsg);

    //pk请求更新
    void onPkInvitationUpdate(WebSocketMessageController.PKInvitationUpdateMsg updateMsg);


    /**
     * Holds no state besides the final listener, so one instance can handle any number of
     * messages.
     */
    class PkMessageDispatcher implements MessageHandler {
        private final PkMessageListener listener;

        public PkMessageDispatcher(PkMessageListener listener) {
            this.listener = listener;
        }

        /**
         * A payload of the wrong class for a known code throws ClassCastException out of dispatch
         * rather than returning false.
         */
        @SuppressWarnings("all")
        @Override
        public <T> boolean dispatch(int type, T data) {
            switch (type) {
                case 57: {
                    listener.onMlJoinChannel((WebSocketMessageController.MLJoinChannelMessage) data);
                    break;
                }
                case 58: {
                    listener.onMlLeaveChannel((WebSocketMessageController.MLLeaveChannelMessage) data);
                    break;
                }
                case 59: {
                    listener.onMlCloseChannel((WebSocketMessageController.MLCloseChannelMessage) data);
                    break;
                }
                //主播后台拒绝连麦申请
                case 60: {
                    listener.onMlRejectConnect((WebSocketMessageController.MLRejectConnectMessage) data);
                    break;
                }
                case 61: {
                    listener.onMlPauseChannel((WebSocketMessageController.MLPauseChannelMessage) data);
                    break;
                }
                case 62: {
                    listener.onMlResumeChannel((WebSocketMessageController.MLResumeChannelMessage) data);
                    break;
                }
                // Code 64 is skipped, so mute is 65. Codes 64 and 66 are not claimed here and
                // return false.
                case 65: {
                    listener.onMlMute((WebSocketMessageController.MLMuteMessage) data);
                    break;
                }
                case 68: {
                    listener.onPkPrepare((WebSocketMessageController.PkPrepareMsg) data);
                    break;
                }
                case 69: {
                    listener.onPkStart((WebSocketMessageController.PkStartMsg) data);
                    break;
                }
                case 70: {
                    listener.onPkAnchorScore((WebSocketMessageController.PkAnchorScoreMsg) data);
                    break;
                }
                case 71: {
                    listener.onPkEnd((WebSocketMessageController.PkEndMsg) data);
                    break;
                }
                case 72: {
                    listener.onPkGiveUp((WebSocketMessageController.PkGiveUpMsg) data);
                    break;
                }
                case 73: {
                    listener.onPkEndPunish((WebSocketMessageController.PkEndPunishMsg) data);
                    break;
                }
                case 74: {
                    listener.onPkCancelRestart((WebSocketMessageController.PkCancelRestartMsg) data);
                    break;
                }
                // Code 75 goes to onPkInvitationUpdate even though the interface declares time
                // sync first; routing follows the codes, not the declaration order.
                case 75: {
                    listener.onPkInvitationUpdate((WebSocketMessageController.PKInvitationUpdateMsg) data);
                    break;
                }

                // Code 76 is claimed by LiveMessageDispatcher for onWorldWild, so 75 is followed
                // by 77 here.
                case 77: {
                    listener.onPkAsyncPassTime((WebSocketMessageController.PKAsyncPassTimeMsg) data);
                    break;
                }
                // Any code outside these sixteen returns false.
                default:
                    return false;
            }
            return true;
        }
    }

}
