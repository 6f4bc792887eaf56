/*
 * Declares the callbacks for general live-room events: chat messages, gifts, arrivals, audience
 * and admin lists, user info changes, ranks, red packets, nobles and PK props.
 * LiveMessageDispatcher routes WebSocket type codes to these callbacks. It holds one listener, set
 * at construction, and no other state. dispatch casts the untyped payload to the class each
 * callback expects and returns true for each of its 27 codes, false otherwise. None of these codes
 * is claimed by the other dispatchers in this package.
 */
package com.obtara.easylive.live.livemsg;

import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.model.LuckyEggGift;
import com.obtara.easylive.model.PunishMessage;

import io.reactivex.annotations.NonNull;

public interface LiveMessageListener {

    //弹幕
    void onSendBarrage(WebSocketMessageController.SendBarrageModel model);

    /**
     * Called for type 1.
     */
    void onLiveMessage(LiveMessage message);

    /**
     * Called for type 3, with the same LiveMessage model as onLiveMessage.
     */
    void onLiveMessageUpdate(LiveMessage message);

    //关注礼物
    void onGift(EasyLiveMessageGift gift, boolean contactAnim);

    /**
     * Called for type 22.
     */
    void onLuckyEggGift(LuckyEggGift gift);

    //VIP进场动画
    void onArrive(WebSocketMessageController.ArriveModel arrive);

    //世界礼物(土豪进场)
    void onWwGift(WebSocketMessageController.WWGift giftData);

    //主播在线的观众列表
    void onAudienceList(WebSocketMessageController.AudienceListModel audienceListData);

    //直播被用户举报禁播
    void onPunish(PunishMessage punish);

    // 完成直播
    void onFinishMic(WebSocketMessageController.FinishMicModel finishMic);

    /**
     * Called for type 20.
     */
    void onChangePublishAddr(WebSocketMessageController.ChangePublishAddrModel changePubAddr);

    // 用户信息
    void onUserInfo(WebSocketMessageController.WSBaseUserInfo user);

    //用户信息更新
    void onUserUpdate(WebSocketMessageController.WSBaseUserInfo user);

    //用户信息移除
    void onUserRemove(WebSocketMessageController.WSBaseUserInfo user);

    //房管员列表信息
    void onAdminList(WebSocketMessageController.AdminList adminList);


    /**
     * Called for type 52.
     */
    void onRelationshipLevelup(WebSocketMessageController.RelationshipLevelup data);

    //视频播放时房间中的玩具信息
    void onVideoToy(WebSocketMessageController.VideoToy videoToy);

    //高能榜更新消息
    void onHotRank(WebSocketMessageController.HotRankMessage hotRankMessage);

    // 接受后台等级进场消息
    void onLevelRelated(WebSocketMessageController.LevelRelatedMessage levelRelatedMessage);

    //接收到世界传音 消息
    void onWorldWild(WebSocketMessageController.WorldWildMessage worldWildMessage);

    // 接收红包
    void onRedPacket(WebSocketMessageController.RedPacketMsg redPacketMsg);

    //购买贵族
    void onBuyNoble(WebSocketMessageController.BuyNobleMsg msg);

    // 全局动画
    void onGeneralAnimation(WebSocketMessageController.GeneralAnimationMessage animation);

    // 奖池中奖小奖的消息
    void onLotterySmallAward(WebSocketMessageController.LotterySmallAwardMsg msg);

    // 使用打断pk道具通知
    void onUsePkPunishProp(WebSocketMessageController.UsePKPunishPropMsg usePKPunishPropMsg);

    // 展示pk升级信息
    void onPkLevelup(WebSocketMessageController.PKLevelupMsg msg);

    // 点开宝箱中奖展示
    void onTreasureBox(WebSocketMessageController.TreasureBoxMessage treasureBoxMessage);

    /**
     * Each dispatch call runs the callback on the calling thread; the dispatcher adds no threading
     * or queueing of its own.
     */
    class LiveMessageDispatcher implements MessageHandler {
        private final LiveMessageListener listener;

        /**
         * The listener must not be null; it is dereferenced as soon as the first recognised type
         * arrives.
         */
        public LiveMessageDispatcher(@NonNull LiveMessageListener listener) {
            this.listener = listener;
        }

        /**
         * The casts are checked at run time. A payload of the wrong class for its code throws
         * ClassCastException out of dispatch instead of returning false.
         */
        @SuppressWarnings("all")
        @Override
        public <T> boolean dispatch(int type, T data) {
            switch (type) {
                case 1: {
                    listener.onLiveMessage((LiveMessage) data);
                    break;
                }
                case 3: {
                    listener.onLiveMessageUpdate((LiveMessage) data);
                    break;
                }
                case 15: {
                    // Gifts arriving as type 15 always pass false for contactAnim.
                    listener.onGift((EasyLiveMessageGift) data, false);
                    break;
                }
                case 16: {
                    listener.onSendBarrage((WebSocketMessageController.SendBarrageModel) data);
                    break;
                }
                case 17: {
                    listener.onWwGift((WebSocketMessageController.WWGift) data);
                    break;
                }
                case 29: {
                    listener.onAudienceList((WebSocketMessageController.AudienceListModel) data);
                    break;
                }
                case 35: {
                    listener.onArrive((WebSocketMessageController.ArriveModel) data);
                    break;
                }
                case 41: {
                    listener.onPunish((PunishMessage) data);
                    break;
                }
                // Cases are not in numeric order. The order has no effect on the result, since
                // each code matches exactly one case and each case breaks.
                case 22: {
                    listener.onLuckyEggGift((LuckyEggGift) data);
                    break;
                }
                case 31: {
                    listener.onFinishMic((WebSocketMessageController.FinishMicModel) data);
                    break;
                }
                case 20: {
                    listener.onChangePublishAddr((WebSocketMessageController.ChangePublishAddrModel) data);
                    break;
                }
                case 34: {
                    listener.onUserInfo((WebSocketMessageController.WSBaseUserInfo) data);
                    break;
                }
                case 38: {
                    listener.onUserUpdate((WebSocketMessageController.WSBaseUserInfo) data);
                    break;
                }
                case 39: {
                    listener.onUserRemove((WebSocketMessageController.WSBaseUserInfo) data);
                    break;
                }
                case 40: {
                    listener.onAdminList((WebSocketMessageController.AdminList) data);
                    break;
                }

                case 52: {
                    listener.onRelationshipLevelup((WebSocketMessageController.RelationshipLevelup) data);
                    break;
                }
                case 54: {
                    listener.onVideoToy((WebSocketMessageController.VideoToy) data);
                    break;
                }
                case 63: {
                    listener.onHotRank((WebSocketMessageController.HotRankMessage) data);
                    break;
                }
                case 67: {
                    listener.onLevelRelated((WebSocketMessageController.LevelRelatedMessage) data);
                    break;
                }
                case 76: {
                    listener.onWorldWild((WebSocketMessageController.WorldWildMessage) data);
                    break;
                }
                // Uses the same RedPacketMsg model as onRedPacketMessage, which
                // RequestAndRedPacketListener handles for type 90.
                case 78: {
                    listener.onRedPacket((WebSocketMessageController.RedPacketMsg) data);
                    break;
                }
                case 79: {
                    listener.onBuyNoble((WebSocketMessageController.BuyNobleMsg) data);
                    break;
                }
                case 80: {
                    listener.onGeneralAnimation((WebSocketMessageController.GeneralAnimationMessage) data);
                    break;
                }
                case 85: {
                    listener.onLotterySmallAward((WebSocketMessageController.LotterySmallAwardMsg) data);
                    break;
                }
                case 87: {
                    listener.onUsePkPunishProp((WebSocketMessageController.UsePKPunishPropMsg) data);
                    break;
                }
                case 88: {
                    listener.onPkLevelup((WebSocketMessageController.PKLevelupMsg) data);
                    break;
                }
                case 89: {
                    listener.onTreasureBox((WebSocketMessageController.TreasureBoxMessage) data);
                    break;
                }
                // Codes claimed by the other dispatchers here, such as 53 or 81, land in default
                // and return false.
                default:
                    return false;
            }
            // Reached only after a known code has been delivered to its callback.
            return true;
        }
    }
}
