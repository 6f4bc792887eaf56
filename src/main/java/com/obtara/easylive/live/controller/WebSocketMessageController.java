/*
 * Connects the live room to a shared WebSocketManager, turns incoming socket text into typed
 * models, and writes user actions back as JSON. connect builds an encrypted query parameter from
 * the current identity and opens the socket on the main thread. Each received batch goes through
 * dispatchMessages, then dispatchMessage. That method picks a model class and a Message.what code
 * from each entry's "type" and hands the parsed object straight to the single registered
 * MessageHandler. The cached userId, token and uuid live in the singleton; buildParams and close
 * reset them, and nothing is delivered until setHandler has been called.
 */
package com.obtara.easylive.live.controller;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.BaseLevel;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.CommonPullConfigs;
import com.obtara.easylive.model.CommonPushConfigs;
import com.obtara.easylive.model.EasyLiveMessageDrawGift;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.LiveGift;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.model.LuckyEggGift;
import com.obtara.easylive.model.PKEndInfo;
import com.obtara.easylive.model.PunishMessage;
import com.obtara.easylive.model.Rtmp;
import com.obtara.easylive.model.mc.ChannelInfo;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DesUtils;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the connection identity and the one message receiver; every network call is
 * delegated to WebSocketManager.getInstance().
 */
public class WebSocketMessageController {
    public static final String TAG = "WebSocketMessageController";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static WebSocketMessageController instance = new WebSocketMessageController();
    /**
     * Cached uid string; while null or empty, getUserId rebuilds it from UserSession or the guest
     * uuid.
     */
    private  String userId;
    /**
     * Cached token; while null or empty, getToken rebuilds it from UserSession or, for a guest,
     * from the uuid.
     */
    private  String token;
    /**
     * Guest identity. buildParams and close(false) leave it alone, so a guest keeps the same uid
     * and token across reconnects; only close(true) clears it.
     */
    private String uuid;
    /**
     * The only receiver of parsed messages; while it is null, dispatchMessage returns at once and
     * incoming entries are dropped.
     */
    private MessageHandler handler;

    private WebSocketMessageController() {

    }

    /**
     * Returns the one shared controller; all screens share its handler and cached identity.
     */
    public static WebSocketMessageController getInstance() {
        return instance;
    }

    /**
     * Passes the listener to WebSocketManager; close(true) removes all such listeners again
     * through closeSocket.
     */
    public void addListener(WebSocketManager.ConnectionListener listener) {
        WebSocketManager.getInstance().addListener(listener);
    }

    /**
     * Only clears the manager's connection listeners; the socket itself is shut down in close
     * through WebSocketManager.disconnect.
     */
    private void closeSocket() {
        WebSocketManager.getInstance().clearListener();
    }

    /**
     * buildParams runs on the calling thread and first wipes the cached uid and token, so the URL
     * reflects the login state at this moment. If encryption fails, param is null and string
     * concatenation yields a URL ending in "?param=null".
     */
    public void connect(final String host, int ownId, final int sessionId) {
        final String param = buildParams(ownId, sessionId);
        // A new main-looper Handler is created per call, so connect returns before the socket is
        // opened and exceptions from the manager are only printed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    WebSocketManager.getInstance().connect(host + "?param=" + param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces any earlier receiver; only one handler gets messages at a time.
     */
    public void setHandler(MessageHandler handler) {
        this.handler = handler;
    }

    /**
     * Called only from close(true); afterwards dispatchMessage drops everything until setHandler
     * is called again.
     */
    private void clearHandler() {
        handler = null;
    }

    /**
     * With closeSocket true it also forgets the guest uuid, the handler and the connection
     * listeners, so the next connect uses a fresh guest identity. With false, only the cached uid
     * and token are dropped. In both cases pinging stops and the manager disconnects.
     */
    public void close(boolean closeSocket) {
        if (closeSocket) {
            uuid = null;
            clearHandler();
            closeSocket();
        }
        userId = null;
        token = null;
        disconnect();
        WebSocketManager.getInstance().disconnect();
    }

    /**
     * Nulling the cache makes getUserId and getToken re-read UserSession. Example: logged-in user
     * 42, owner 7, session 9 gives
     * "uid=42&owner=7&token=<token>&version=<version>&session=9&source=1" before encryption. A
     * guest gets "uid=uid:<uuid>" and the same uuid as token.
     */
    private String buildParams(int ownId, int sessionId) {
        userId = null;
        token = null;
        String param = "uid=" + getUserId();
        param += "&owner=" + ownId;
        param += "&token=" + getToken();
        param += "&version=" + DeviceUtils.getVersion();
        param += "&session=" + sessionId;
        param += "&source=1";
        try {
            // The whole query string is encrypted with a fixed key through DesUtils. Any exception
            // is printed and turned into a null return instead of being thrown.
            param = DesUtils.encrypt("PLACEHOLDER_PARAM_KEY", param);
        } catch (Exception e) {
            e.printStackTrace();
            param = null;
        }
         return param;
    }


    //可能是批量展示的
    public void dispatchMessages(String str) {
        // Expects an object such as {"result":[{"type":"gift",...},{"type":"publicchat",...}]} and
        // dispatches the entries in array order. A missing "result" aborts the batch. An exception
        // thrown while handling one entry also skips every entry after it, because the single
        // catch surrounds the whole loop.
        try {
            JSONObject message = new JSONObject(str);
            JSONArray list = message.getJSONArray("result");
            // Each entry is passed twice: as its own JSON text for Gson or the manual parser, and
            // as a JSONObject for reading "type".
            for (int i = 0, len = list.length(); i < len; i++) {
                dispatchMessage(list.getJSONObject(i).toString(), list.getJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the model class and what code from the entry's "type"; a type with no case reaches
     * default and is ignored. Most cases go through sendTypedMessage, while systemmessage,
     * publicchat, gift, drawgift and punish build their Message by hand.
     */
    private void dispatchMessage(String msg, JSONObject json) {
        if (null == handler) {
            return;
        }

        // optString yields an empty string when "type" is absent, which matches no case and ends
        // in default.
        String type = json.optString("type");
        LiveMessage data;
        if (null == type) {
            return;
        }

        // audiencelist is the only type left out of debug logging; every other entry is logged in
        // full.
        if(!TextUtils.equals(type,"audiencelist")){
            Logger.debug(TAG, "onReceiveMessage --- > = " + msg);
        }

        switch (type) {
            case "systemmessage":
                // The system model is copied field by field into a LiveMessage with content type
                // -2 and sent with what 3, so the receiver gets the same object class it gets for
                // chat. Note that the model's msg comes from the JSON key "msg_body".
                SystemMessageModel systemMessageModel = parseJson(msg, SystemMessageModel.class);
                if (systemMessageModel != null && null != handler) {
                    Message m = handler.obtainMessage(3);
                    LiveMessage liveMessage = new LiveMessage();
                    liveMessage.setMsg(systemMessageModel.msg);
                    liveMessage.setMsgbody(systemMessageModel.msgbody);
                    liveMessage.setColor(systemMessageModel.color);
                    liveMessage.setAngellevel(systemMessageModel.angellevel);
                    liveMessage.setContentType(-2);
                    m.obj = liveMessage;
                    sendMessage(m);
                }
                break;
            case "publicchat":
                // Chat uses what 1 and the hand-written parseLiveMessage instead of Gson. When
                // userid or nickname is missing, that parser returns null and nothing is sent.
                Message m = handler.obtainMessage(1);
                data = parseLiveMessage(msg);
                if (data != null) {
                    m.obj = data;
                    sendMessage(m);
                }
                break;
            case "wwgift":
                //轮播礼物
                sendTypedMessage(WWGift.class, 17, msg);
                break;
            case "gift":
                // gift and drawgift both use what 15 and content type -1, so the receiver can tell
                // them apart only by the object's class.
                m = handler.obtainMessage(15);
                EasyLiveMessageGift gift = parseJson(msg, EasyLiveMessageGift.class);
                if (!EmptyUtils.isNull(gift)) {
                    gift.setContentType(-1);
                    m.obj = gift;
                    sendMessage(m);
                }
                break;
            case "drawgift":
                m = handler.obtainMessage(15);
                EasyLiveMessageDrawGift gift2 = parseJson(msg, EasyLiveMessageDrawGift.class);
                if (!EmptyUtils.isNull(gift2)) {
                    gift2.setContentType(-1);
                    m.obj = gift2;
                    sendMessage(m);
                }
                break;
            case "kickoff":
                sendTypedMessage(KickOffUserModel.class, 13, msg);
                break;
            case "errormessage":
                sendTypedMessage(ErrorModel.class, 18, msg);
                break;
            //观众列表
            case "audiencelist":
                sendTypedMessage(AudienceListModel.class, 29, msg);
                break;
            case "disablemsg":
                sendTypedMessage(DisableMsgModel.class, 30, msg);
                break;
            case "finishmic":
                sendTypedMessage(FinishMicModel.class, 31, msg);
                break;
            case "share":
                // share, follow and unifymsg all parse into WSBaseUserInfo and differ only in what
                // code: 34, 38 and 39.
                sendTypedMessage(WSBaseUserInfo.class, 34, msg);
                break;
            case "arrive":
                sendTypedMessage(ArriveModel.class, 35, msg);
                break;
            case "follow":
                sendTypedMessage(WSBaseUserInfo.class, 38, msg);
                break;
            case "unifymsg":
                sendTypedMessage(WSBaseUserInfo.class, 39, msg);
                break;
            case "adminlist":
                sendTypedMessage(AdminList.class, 40, msg);
                break;
            case "punish":
                // Sent only when the model's userid equals the logged-in user's id, so punishments
                // aimed at other viewers are dropped here.
                m = handler.obtainMessage(41);
                PunishMessage punishMessage = parseJson(msg, PunishMessage.class);
                if (punishMessage != null && punishMessage.userid == UserSession.getUserInfo().getUserId()) {
                    m.obj = punishMessage;
                    sendMessage(m);
                }
                break;
            case "pause":
                sendTypedMessage(PauseModel.class, 32, msg);
                break;
            case "resume":
                sendTypedMessage(ResumeModel.class, 33, msg);
                break;
            case "broadcasterlayer":
                sendTypedMessage(AnchorSingSong.class, 36, msg);
                break;
            case "reset":
                sendTypedMessage(Reset.class, 37, msg);
                break;
            //连麦
            case "changemic":
                // Mic-link types map as follows: changemic to 42, controlmic to 43, finishmymic to
                // 49 and micinfolist to 48. The codes do not follow the order of the cases.
                sendTypedMessage(ChangeMicMsg.class, 42, msg);
                break;
            case "controlmic":
                sendTypedMessage(ControlMicMsg.class, 43, msg);
                break;
            case "finishmymic":
                sendTypedMessage(FinishMyMic.class, 49, msg);
                break;
            case "micinfolist":
                sendTypedMessage(MicInfoListModel.class, 48, msg);
                break;

            case "sendbarrage":
                sendTypedMessage(SendBarrageModel.class, 16, msg);
                break;
            case "changepubaddr":
                // changepubaddr (what 20) and updatepushconfig (what 21) carry new pull and push
                // settings inside nested config objects.
                sendTypedMessage(ChangePublishAddrModel.class, 20, msg);
                break;
            case "updatepushconfig":
                sendTypedMessage(UpdatePushConfigModel.class, 21, msg);
                break;
            case "alertmsg":
                sendTypedMessage(AlertMsg.class, 50, msg);
                break;
            case "relationshiplevelup":
                sendTypedMessage(RelationshipLevelup.class, 52, msg);
                break;
            case "bitrateinfo":
                sendTypedMessage(Bitrateinfo.class, 53, msg);
                break;
            case "sendvideotoy":
                sendTypedMessage(VideoToy.class, 54, msg);
                break;
            case "luckyegggift":
                //里程碑
                sendTypedMessage(LuckyEggGift.class, 22, msg);
                break;
            case "mllistupdate":
                //本场连麦
                sendTypedMessage(MLRequestListUpdateMessage.class, 55, msg);
                break;
            case "mlreadyconnect":
                //本场连麦
                sendTypedMessage(MLReadyConnectMessage.class, 56, msg);
                break;
            case "mljoinchannel":
                //本场连麦
                sendTypedMessage(MLJoinChannelMessage.class, 57, msg);
                break;
            case "mlleavechannel":
                //本场连麦
                sendTypedMessage(MLLeaveChannelMessage.class, 58, msg);
                break;
            case "mlclosechannel":
                //本场连麦
                sendTypedMessage(MLCloseChannelMessage.class, 59, msg);
                break;
            case "mlenablemessage":
                //本场连麦
                sendTypedMessage(MLBaseMessage.class, 81, msg);
                break;
            case "mldisablemessage":
                //本场连麦
                sendTypedMessage(MLBaseMessage.class, 82, msg);
                break;
            case "mlrejectconnect":
                //连麦
                sendTypedMessage(MLRejectConnectMessage.class, 60, msg);
                break;
            case "mlpausechannel":
                //连麦
                sendTypedMessage(MLPauseChannelMessage.class, 61, msg);
                break;
            case "mlresumechannel":
                //连麦
                sendTypedMessage(MLResumeChannelMessage.class, 62, msg);
                break;
            case "hotranknotifymsg":
                //热力榜
                sendTypedMessage(HotRankMessage.class, 63, msg);
                break;
            case "mlmuteliver":
                //连麦
                sendTypedMessage(MLMuteMessage.class, 65, msg);
                break;
            case "levelrelatedmsg":
                //升级
                sendTypedMessage(LevelRelatedMessage.class, 67, msg);
                break;
            case "pkpreparemsg":
                //pk准备
                sendTypedMessage(PkPrepareMsg.class, 68, msg);
                break;
            case "pkstartmsg":
                //pk开始
                sendTypedMessage(PkStartMsg.class, 69, msg);
                break;
            case "pkupdatescoremsg":
                //pk更新分数
                sendTypedMessage(PkAnchorScoreMsg.class, 70, msg);
                break;
            case "pkendmsg":
                //pk结束
                sendTypedMessage(PkEndMsg.class, 71, msg);
                break;
            case "pkgiveupmsg":
                //pk放弃
                sendTypedMessage(PkGiveUpMsg.class, 72, msg);
                break;
            case "pkendpunishmsg":
                //pk惩罚
                sendTypedMessage(PkEndPunishMsg.class, 73, msg);
                break;
            case "pkcancelrestartmsg":
                //pk取消重新
                sendTypedMessage(PkCancelRestartMsg.class, 74, msg);
                break;
            case "pkinvitationupdate":
                //pk邀请更新
                sendTypedMessage(PKInvitationUpdateMsg.class, 75, msg);
                break;
            case "wwsystemmsg":
                // wwsystemmsg parses into WorldWildMessage, whose int subtype selects among its
                // TYPE_ constants.
                sendTypedMessage(WorldWildMessage.class, 76, msg);
                break;
            case "pksyncpasstimemsg":
                //pk时间同步
                sendTypedMessage(PKAsyncPassTimeMsg.class, 77, msg);
                break;
            // redpacketmsgnew and cbredpacketmsg both parse into RedPacketMsg and differ only in
            // what code: 78 and 90.
            case "redpacketmsgnew":
                //红包
                sendTypedMessage(RedPacketMsg.class, 78, msg);
                break;
            case "buyvipmsg":
                //购买贵族
                sendTypedMessage(BuyNobleMsg.class, 79, msg);
                break;
            case "generalanimationmsg":
                //lottery 等非特殊的动画
                sendTypedMessage(GeneralAnimationMessage.class, 80, msg);
                break;
            case "beckoningcleanupmsg":
                //抢麦变打招呼
                sendTypedMessage(BeckoningCleanUpMessage.class, 83, msg);
                break;
            case "beckoningincrmsg":
                //抢麦观众跑马灯
                sendTypedMessage(BeckoningMessage.class, 84, msg);
                break;
            case "lotterysmallawardmessage":
                sendTypedMessage(LotterySmallAwardMsg.class, 85, msg);
                break;
            case "pkpunishpropmsg":
                //PK惩罚道具
                sendTypedMessage(PKPunishPropMsg.class, 86, msg);
                break;
            case "usepkpunishpropmsg":
                //PK惩罚道具使用
                sendTypedMessage(UsePKPunishPropMsg.class, 87, msg);
                break;
            case "pklevelupmsg":
                //PK升级
                sendTypedMessage(PKLevelupMsg.class, 88, msg);
                break;
            case "treasureboxmsg":
                //宝箱
                sendTypedMessage(TreasureBoxMessage.class, 89, msg);
                break;
            case "cbredpacketmsg":
                //红包
                sendTypedMessage(RedPacketMsg.class, 90, msg);
                break;
            // Unknown types are ignored silently, without logging beyond the debug line above.
            default:
                break;
        }
    }

    /**
     * Common path for most types. It obtains a Message with the given what, then lets Gson fill
     * clss. The message is sent only if parsing gave a non-null object; a Gson failure is printed
     * inside parseJson and the entry is skipped. handler is read here without its own check, and
     * dispatchMessage's early return covers it.
     */
    private <T> void sendTypedMessage(Class<T> clss, int msgType, String str) {
        Message message = handler.obtainMessage(msgType);
        Object obj = parseJson(str, clss);
        if (!EmptyUtils.isNull(obj)) {
            message.obj = obj;
            sendMessage(message);
        }
    }

    /**
     * Calls handleMessage directly rather than queueing, so the receiver runs synchronously on
     * whichever thread called dispatchMessages, before the next entry is handled.
     */
    private void sendMessage(Message message) {
        if (null != handler) {
            handler.handleMessage(message);
        }
    }

    //发送弹幕
    public void sendChat(String targetUser, String content, String type) {
        // Example: targetUser "someone", content "hi" and type t give
        // {"msgbody":"hi","type":t,"mentionname":"someone"}. mentionname is omitted when
        // targetUser is empty.
        JsonObject json = new JsonObject();
        json.addProperty("msgbody", content);
        json.addProperty("type", type);
        if (CommonUtil.isNotEmpty(targetUser)) {
            json.addProperty("mentionname", targetUser);
        }
        WebSocketManager.getInstance().sendTextMessage(json.toString());
    }

    /**
     * Builds a paging request such as {"type":t,"start":0,"count":20}. Replies, if any, come back
     * as typed messages through dispatchMessages.
     */
    public void sendListRequest(String type, int start, int count) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("start", start);
        json.addProperty("count", count);
        WebSocketManager.getInstance().sendTextMessage(json.toString());
    }

    /**
     * Pause and resume share the "pauseid" key; incoming PauseModel and ResumeModel read it back
     * as a String.
     */
    public void sendPause(int id) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "pause");
        json.addProperty("pauseid", id);
        WebSocketManager.getInstance().sendTextMessage(json.toString());
    }

    /**
     * Mirror of sendPause with type "resume"; callers pass the id that was used for the pause.
     */
    public void sendResume(int pauseId) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "resume");
        json.addProperty("pauseid", pauseId);
        WebSocketManager.getInstance().sendTextMessage(json.toString());
    }

    /**
     * Uses the cached uid and token, so after connect it sends the same identity that went into
     * the connect parameter. The nickname is always read from UserSession.getUserInfo, for guests
     * as well. Device brand, OS release and app version code are attached.
     */
    public void joinRoom(int sessionId) {
        JsonObject json = new JsonObject();
        json.addProperty("sessionid", sessionId);
        json.addProperty("userid", getUserId());
        json.addProperty("nickname", UserSession.getUserInfo().getNickName());
        json.addProperty("type", "joinroom");
        json.addProperty("token", getToken());
        //手机品牌
        json.addProperty("brand", Build.BRAND);
        //系统版本
        json.addProperty("sysversion", Build.VERSION.RELEASE);
        //应用版本
        json.addProperty("appversion", DeviceUtils.getVersionCode());
        WebSocketManager.getInstance().sendTextMessage(json.toString());
    }

    /**
     * Goes through sendExitRoom instead of sendTextMessage, unlike every other outgoing message
     * here.
     */
    public void exitRoom(int sessionId) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "exitroom");
        json.addProperty("sessionid", sessionId);
        WebSocketManager.getInstance().sendExitRoom(json.toString());
    }

    /**
     * Ids of zero or below are ignored and nothing is sent.
     */
    public void kickUser(int userId) {
        if (userId <= 0) {
            return;
        }

        JsonObject json = new JsonObject();
        json.addProperty("type", "kickoff");
        json.addProperty("targetuserid", userId);
        WebSocketManager.getInstance().sendTextMessage(json.toString());
    }

    /**
     * The target id stays a String, and the viewer's token is included; an empty id sends nothing.
     */
    public void disableMsg(String userId) {
        if (CommonUtil.isEmpty(userId)) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("targetuserid", userId);
        json.addProperty("type", "disablemsg");
        json.addProperty("token", getToken());
        WebSocketManager.getInstance().sendTextMessage(json.toString());
    }

    /**
     * The bare message {"type":"share"}; other viewers receive shares as what 34 with a
     * WSBaseUserInfo.
     */
    public void sendShare() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "share");
        WebSocketManager.getInstance().sendTextMessage(json.toString());
    }

    /**
     * Gson serializes drawPath, and each inner list becomes a nested array under "coordinate".
     * amount is the number of inner lists, so three lists give 3. The liveType argument is written
     * under "sessionid". A JSONException is printed and nothing is sent.
     */
    public void sendDrawGift(final LiveGift gift, List<List<Float>> drawPath, float aspectRatio, int liveType, int targetUserId) {
        try {
            JSONObject object = new JSONObject();
            object.put("coordinate", new JSONArray(GsonUtils.toJson(drawPath)));
            object.put("aspectratio", aspectRatio);
            object.put("gift_image", gift.getPaintImgurl());
            object.put("showtype", 1006);
            object.put("target_userid", targetUserId);
            object.put("sessionid", liveType);
            object.put("amount", drawPath.size());
            object.put("type", "drawgift");
            WebSocketManager.getInstance().sendTextMessage(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new Gson is made per call. Any exception, such as a type mismatch between JSON and field,
     * yields null, which callers treat as "do not send".
     */
    private <T> T parseJson(String string, Class<T> tClass) {
        try {
            return new Gson().fromJson(string, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * userid and nickname are required: getString throws when either is missing, and the catch
     * returns null. getString also accepts numbers and returns their text. angellevel uses optInt,
     * so a non-numeric value becomes 0. relationshiplevel, userlevel, vipid, isInvisible and
     * msg_type use getInt, so a non-numeric value discards the whole message.
     */
    private LiveMessage parseLiveMessage(String string) {

        try {
            JSONObject json = new JSONObject(string);
            LiveMessage obj = new LiveMessage();
            if (json.has("msg_type")) {
                obj.setContentType(json.getInt("msg_type"));
            }
            obj.setSenderId(json.getString("userid"));
            obj.setSenderName(json.getString("nickname"));
            if (json.has("headphoto"))
                obj.setSenderHeadPhoto(json.getString("headphoto"));
            if (json.has("target_userid")) {
                obj.setTargetId(json.getString("target_userid"));
            }
            if (json.has("msg")) {
                obj.setMsg(json.getString("msg"));
            }
            if (json.has("msgbody")) {
                obj.setMsgbody(json.getString("msgbody"));
            }
            if (json.has("angellevel")) {
                obj.setAngellevel(json.optInt("angellevel"));
            }
            if (json.has("relationshiplevel")) {
                obj.setRelationshiplevel(json.getInt("relationshiplevel"));
            }
            if (json.has("color")) {
                obj.setColor(json.getString("color"));
            }
            if (json.has("userlevel")) {
                obj.setUserlevel(json.getInt("userlevel"));
            }
            if (json.has("mentionname")) {
                obj.setTargetName(json.getString("mentionname"));
            }
            if (json.has("vipid")) {
                obj.setVipid(json.getInt("vipid"));
            }
            if (json.has("isInvisible")) {
                obj.setIsInvisible(json.getInt("isInvisible"));
            }
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports the manager's state only; this controller keeps no connection flag of its own.
     */
    public boolean isConnected() {
        return WebSocketManager.getInstance().isConnected();
    }

    /**
     * Stops any running ping and starts a new one with the argument 15; it does not open a new
     * connection itself.
     */
    public void reconnect() {
        disconnect();
        WebSocketManager.getInstance().startPing(15);
    }

    /**
     * Only stops pinging; the socket stays open unless close is called.
     */
    public void disconnect() {
        WebSocketManager.getInstance().stopPing();
    }

////////////Message结构Model类////////////////////////////////////////////////////////////////////
    public static class MessageHandler extends Handler {}

    /**
     * Created on first use and reused until close(true) sets it back to null.
     */
    private  String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * A logged-in user 42 gives "42"; a guest gives "uid:" followed by the uuid. The result is
     * cached until buildParams or close clears it.
     */
    private  String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            if (UserSession.isLoggedIn()) {
                userId = "" + UserSession.getUserInfo().getUserId();
            } else {
                userId = "uid:" + getUuid();
            }
        }
        return userId;
    }

    /**
     * For a guest, the token equals the uuid, so the guest uid is this token with the "uid:"
     * prefix. For a logged-in user, the token is the session token turned into a string.
     */
    private  String getToken() {
        if (TextUtils.isEmpty(token)) {
            if (UserSession.isLoggedIn()) {
                token = UserSession.getUserInfo().getToken() + "";
            } else {
                token = getUuid();
            }
        }
        return token;
    }

    /**
     * Shared model for share (what 34), follow (38) and unifymsg (39). The sender's userid is kept
     * as a String.
     */
    public static class WSBaseUserInfo implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("color")
        public String color;
        @SerializedName("level")
        public int level;
        @SerializedName("msgbody")
        public String msgbody;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("relationshiplevel")
        public int relationshiplevel;
        @SerializedName("userid")
        public String userid;
        @SerializedName("userlevel")
        public int userlevel;
    }

    /**
     * Model for "arrive" (what 35). gender has no annotation, so Gson maps it from the key
     * "gender" by field name.
     */
    public static class ArriveModel implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        /**
         * 1-男；2-女
         */
        public int gender;
        @SerializedName("headphoto")
        public String headphoto;
        @SerializedName("level")
        public int level;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("relationshiplevel")
        public int relationshiplevel;
        @SerializedName("userid")
        public String userid;
        @SerializedName("userlevel")
        public int userlevel;

        @SerializedName("vipid")
        public int vipid;
        @SerializedName("isInvisible")
        public int isInvisible;     //贵族入场隐身标志字段
        @SerializedName("enterRoomWordV2")
        public String enterRoomWordV2;
        @SerializedName("seatShowType")
        public int seatShowType;        //是否展示全麦头像
        @SerializedName("vipEffectTypeV2")
        public int vipEffectTypeV2 ;     // 贵族入场特效；0无特效；1有特效
        @SerializedName("picUrlV2")
        public String picUrlV2; //贵族入场图

        /**
         * True only when vipid is at least 2019004 and isInvisible is exactly 1. For example,
         * vipid 2019005 with isInvisible 1 gives true, while vipid 2019003 gives false whatever
         * isInvisible is.
         */
        public boolean isOpenNobleInvisible() {
            if (vipid >= 2019004 && isInvisible == 1) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Base fields shared through inheritance by RedPacketMsg; userid here is an int, while several
     * other models keep it as a String.
     */
    public static class UserCommonInfo implements Serializable {

        private static final long serialVersionUID = 8955469845694488293L;
        @SerializedName("anchorid")
        public int anchorid;
        @SerializedName("coins")
        public int coins;
        @SerializedName("headphoto")
        public String headphoto;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("userid")
        public int userid;
        @SerializedName("userlevel")
        public int userlevel;
        @SerializedName("sessionid")
        public String sessionid;

    }

    /**
     * Model for "disablemsg" (what 30). type arrives as a String, so "0" and "1" are compared as
     * text.
     */
    public static class DisableMsgModel implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("banchattime")
        public long banchattime;
        @SerializedName("targetuserid")
        public String targetuserid;
        /**
         * 0-解除禁言，1-禁言
         */
        @SerializedName("type")
        public String type;

    }

    /**
     * Model for "sendbarrage" (what 16). The text comes from "msg_body", not "msgbody".
     */
    public static class SendBarrageModel implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("headphoto")
        public String headphoto;
        @SerializedName("level")
        public int level;
        @SerializedName("msg_body")
        public String msg_body;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("relationshiplevel")
        public int relationshiplevel;
        @SerializedName("userid")
        public String userid;
        @SerializedName("userlevel")
        public int userlevel;
        @SerializedName("sessionid")
        public int sessionid;
        @SerializedName("vipid")
        public int vipid;
        @SerializedName("type")
        public String type;
        @SerializedName("isInvisible")
        public int isInvisible;     //贵族入场隐身标志字段
    }

    /**
     * Model for "changepubaddr" (what 20).
     */
    public static class ChangePublishAddrModel implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("msg_body")
        public String msg_body;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("subscribe_url")
        public String subscribe_url;
        @SerializedName("userid")
        public int userid;
        //0:需要等下次心跳包再切换
        public int autoswitch = 0;
        @SerializedName("sessionid")
        public int sessionid;
        @SerializedName("type")
        public String type;
        /**
         * The JSON key "pullconfig" fills a field with a different name.
         */
        @SerializedName("pullconfig")
        public CommonPullConfigs commonpullConfigs;

    }

    /**
     * Model for "updatepushconfig" (what 21); the nested key "pushconfig" fills commonpushConfigs.
     */
    public static class UpdatePushConfigModel implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("pushconfig")
        public CommonPushConfigs commonpushConfigs;
        @SerializedName("sessionid")
        public int sessionid;
        @SerializedName("type")
        public String type;
    }

    /**
     * Model for "pause" (what 32). pauseid is a String even though sendPause writes it as an int.
     */
    public static class PauseModel implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("pauseid")
        public String pauseid;
    }

    /**
     * Model for "resume" (what 33), with the same String pauseid as PauseModel.
     */
    public static class ResumeModel implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("pauseid")
        public String pauseid;
    }

    /**
     * Model for "adminlist" (what 40). With no annotation, Gson reads "adminuserids" as an array
     * of user objects, not of plain ids.
     */
    public static class AdminList implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<WSBaseUserInfo> adminuserids;
    }

    /**
     * Model for "kickoff" (what 13). The inner type field tells kick, ban and revoke apart.
     */
    public static class KickOffUserModel implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("targetuserid")
        public String targetuserid;
        /**
         * revoke-取消管理员，kickoff-被T,banchat-禁言
         */
        @SerializedName("type")
        public String type;

    }

    /**
     * Model for "finishmic" (what 31); sessionid and userid are Strings here.
     */
    public static class FinishMicModel implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("headphoto")
        public String headphoto;
        @SerializedName("sessionid")
        public String sessionid;
        @SerializedName("type")
        public String type;
        @SerializedName("usercnt")
        public int usercnt;
        @SerializedName("userid")
        public String userid;

    }

    /**
     * Model for "wwgift" (what 17). redirecturl is mapped by field name.
     */
    public static class WWGift implements Serializable {
        private static final long serialVersionUID = 1L;

        //发送者的用户id
        @SerializedName("userid")
        public int userid;

        //发送者的用户名称
        @SerializedName("nickname")
        public String nickname;

        //发送者的头像
        @SerializedName("headphoto")
        public String headphoto;

        //主播的用户id
        @SerializedName("anchorid")
        public int anchorid;

        //消息内容
        @SerializedName("msgbody")
        public String msgbody;

        //跳转地址
        public String redirecturl;

        @SerializedName("sessionid")
        public int sessionid;

        @SerializedName("type")
        public String type;

    }

    /**
     * Model for "controlmic" (what 43). Fields without annotation map from keys of the same name.
     */
    public static class ControlMicMsg implements Serializable {
        private static final long serialVersionUID = 1L;

        //自己的用户id
        public int userid;

        @SerializedName("angellevel")
        public int angellevel;

        //主播host的session id
        public int sessionid;

        // 连麦开播地址
        public String subscribe_url;

        // 0: 手动连麦， 1：自动连麦
        public int autoswitch;

        public String type;

    }

    /**
     * Model for "finishmymic" (what 49).
     */
    public static class FinishMyMic implements Serializable {
        private static final long serialVersionUID = 1L;

        //自己的用户id
        public int userid;

        @SerializedName("angellevel")
        public int angellevel;

        //主播host的session id
        public int sessionid;
        public String headphoto;
        public String type;
    }

    /**
     * Model for "changemic" (what 42). The key "rtmp_url" fills a nested Rtmp object, so it must
     * be a JSON object, not a plain URL string.
     */
    public static class ChangeMicMsg implements Serializable {
        private static final long serialVersionUID = 1L;

        //自己的用户id
        public int userid;

        @SerializedName("angellevel")
        public int angellevel;

        public String headphoto;

        public String nickname;

        public Rtmp rtmp_url;

        public String msg_body;

        //主播host的session id
        public int sessionid;

        public String type;

        public String showrankcontent;
        public String showrankurl;
    }

    // 视频玩具
    public static class VideoToy implements Serializable {
        /**
         * Model for "sendvideotoy" (what 54); every field maps from a key of the same name.
         */
        private static final long serialVersionUID = 1L;

        public String type;
        // 主播userID
        public int anchorid;
        // 用户ID
        public int userid;
        // 主播session id
        public int sessionid;
        // 玩具资源icon
        public String icon;
        // 是否需要声音效果
        public int needaudioeffect;
        // 渲染点x坐标(相对于显示视图宽度位置, 重点为玩具图片中心点位置, 渲染为玩具图片左上角点)
        public float pointx;
        // 渲染点y坐标(渲染为玩具图片左上角点)
        public float pointy;
        // 放大系数(渲染时玩具图片宽度应等于原始图片宽度 * scale, 高度关系同理)
        public float scale;
        // 旋转角度(以渲染点计算)
        public float angle;
        // 翻转, 0为不翻转, 1为翻转
        public int flipped;
    }

    /**
     * Model for "systemmessage". dispatchMessage copies it into a LiveMessage instead of sending
     * it directly.
     */
    public static class SystemMessageModel implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("msgbody")
        public String msgbody;
        /**
         * Filled from "msg_body", while msgbody above is filled from "msgbody"; both are copied
         * onto the LiveMessage.
         */
        @SerializedName("msg_body")
        public String msg;
        @SerializedName("color")
        public String color;
        @SerializedName("sessionid")
        public String sessionid;
        @SerializedName("type")
        public String type;

    }

    /**
     * Model for "errormessage" (what 18), with the same msg and msgbody pairing as
     * SystemMessageModel.
     */
    public static class ErrorModel implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("msgbody")
        public String msgbody;
        @SerializedName("msg_body")
        public String msg;

        //区分字段pop表示错误提示弹出框，toast表示吐司
        @SerializedName("displaytype")
        public String displaytype;
    }

    /**
     * Model for "audiencelist" (what 29). start gives the offset of this page in the full list.
     */
    public static class AudienceListModel implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        @SerializedName("audienceamount")
        public long audienceamount;

        @SerializedName("start")
        public int start;

        @SerializedName("audiencelist")
        public ArrayList<BaseUserInfo> audiencelist;

    }

    /**
     * Model for "micinfolist" (what 48). It inherits the audience fields, so one message can carry
     * both the audience page and the mic list.
     */
    public static class MicInfoListModel extends AudienceListModel implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("miclist")
        public ArrayList<BaseUserInfo> micList;

    }

    /**
     * Model for "reset" (what 37); only the notice text is read.
     */
    public static class Reset implements Serializable {
        private static final long serialVersionUID = 1L;
        public String noticemsg;
    }

    /**
     * Model for "broadcasterlayer" (what 36).
     */
    public static class AnchorSingSong implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("angellevel")
        public int angellevel;
        public int count;
        public int duration;
        public String headphoto;
        public String nickname;
        public String songname;
    }

    /**
     * Model for "alertmsg" (what 50).
     */
    public static class AlertMsg implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("angellevel")
        public int angellevel;
        public String msg_body;
        public int sessionid;
        public int userid;
        public String type;

    }

    /**
     * Model for "bitrateinfo" (what 53); data is kept as a raw String.
     */
    public static class Bitrateinfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public int sessionid;

        public String version;
        public String data;
        public String type;
    }

    //亲密度提升消息
    public static class RelationshipLevelup implements Serializable {

        /**
         * Model for "relationshiplevelup" (what 52). userid is a String, while targetuserid is an
         * int.
         */
        private static final long serialVersionUID = 1L;
        public String anchorheadphoto;
        public String anchornickname;
        public int angellevel;
        public String color;
        public String headphoto;
        public int level;
        public String nickname;
        public int relationshiplevel;
        public int targetuserid;
        public String type;
        public String userid;
        public int userlevel;

    }

    //惊喜大头箱
    public static class LotterySmallAwardMsg implements Serializable {
        /**
         * Model for "lotterysmallawardmessage" (what 85); level and userlevel arrive as Strings.
         */
        private static final long serialVersionUID = 2141094394195574297L;
        public String headphoto;
        public String nickname;
        public int num;
        public String type;
        public int userid;
        //金币数
        public int coins;
        //用户等级
        public String level;
        public String userlevel;
    }

    /**
     * Model for "pkpunishpropmsg" (what 86).
     */
    public static class PKPunishPropMsg implements Serializable {
        private static final long serialVersionUID = 1L;

        public String type;
        public int userid;
        public int showtype;
        public int expire; //0为立即使用，1-3为持续天数
    }

    /**
     * Model for "usepkpunishpropmsg" (what 87).
     */
    public static class UsePKPunishPropMsg implements Serializable {
        private static final long serialVersionUID = 1L;

        public String msgbody;
        public int loserid;
        public int showtype;
    }

    /**
     * Model for "pklevelupmsg" (what 88); pklevel is a nested BaseLevel object.
     */
    public static class PKLevelupMsg implements Serializable {
        private static final long serialVersionUID = 1L;

        public String headphoto;
        public String nickname;
        public String type;
        public int userid;
        public int animationType;
        public BaseLevel pklevel;
    }

    /**
     * Model for "beckoningincrmsg" (what 84).
     */
    public static class BeckoningMessage implements Serializable {
        private static final long serialVersionUID = -7012783114372149758L;

        public String msgbody;
        public int userid;
        public String type;
        public String color;// 显示颜色，客户端不能写死
        public int anchorid;
        public int sessionid;
        public int value; // 当前连刷数量，表示是第几刷，seatuserid 生效时 value=1
        public int seatuserid; // 抢下的麦位，用户进行麦位倒计时，和监听麦位，不生效时，seatuserid=0
    }

    /**
     * Model for "beckoningcleanupmsg" (what 83). The key "msgbody" fills msgBody, and anchorid is
     * a String here.
     */
    public static class BeckoningCleanUpMessage implements Serializable {
        private static final long serialVersionUID = 368971011132957370L;
        @SerializedName("type")
        public String type;
        @SerializedName("sessionid")
        public int sessionid;
        @SerializedName("msgbody")
        public String msgBody;
        @SerializedName("anchorid")
        public String anchorid;
        @SerializedName("color")
        public String color;
    }

    /**
     * 快速消息，用一个 type 类型，接收普通的动画
     * subtype字段 来分辨 消息类型
     * 现有 Subtype 有：
     * joinfansgroup = "joinfansgroup";                 加入家族 消息
     * renewalfansgroup="renewalfansgroup";             家族续费 消息
     * dayrankfirst= "dayrankfirst";                    日排行榜第一 消息
     * sendhotrankcard= "sendhotrankcard";              送全服热力卡 消息
     */
    public static class GeneralAnimationMessage implements Serializable {
        private static final long serialVersionUID = -7045702985233356069L;

        /**
         * Possible subtype values, as listed in the class comment; subtype is compared as text.
         * The class is parsed for "generalanimationmsg" (what 80).
         */
        public static final String TYPE_JOIN_FANS_GROUP = "joinfansgroup";
        public static final String TYPE_RENEWAL_FANS_GROUP = "renewalfansgroup";
        public static final String TYPE_DAY_RANK_FIRST = "dayrankfirst";
        public static final String TYPE_HOT_RANK_CARD = "sendhotrankcard";
        @SerializedName("subtype")
        public String subtype;          //用来指定动画类型
        @SerializedName("userid")
        public int userid;              //动画发起人id
        @SerializedName("nickname")
        public String nickname;      //动画发起人昵称
        @SerializedName("color")
        public String color;        //动画上显示文字的颜色
        @SerializedName("userlevel")
        public int userlevel;     //动画发起人用户等级
        @SerializedName("headphoto")
        public String headphoto;    //消息发起人头像url
        @SerializedName("sessionid")
        public int sessionid;    //该动画所属的主播
        @SerializedName("msgbody")
        public String msgbody;    //消息内容

        /**
         * grouplevel and incrpopular have no annotation and map from keys of the same name.
         */
        public int grouplevel;

        public int incrpopular;

    }

    /**
     * Model for "redpacketmsgnew" (what 78) and "cbredpacketmsg" (what 90); it inherits userid,
     * coins and the other common fields.
     */
    public static class RedPacketMsg extends UserCommonInfo implements Serializable {
        private static final long serialVersionUID = 6366720518224426675L;
        @SerializedName("color")
        public String color;
        @SerializedName("redpacketid")
        public String redpacketid;     //红包id
        @SerializedName("type")
        public String type;
        @SerializedName("subtype")
        public String subtype;  //预留当做redpacketid表示红包种类
    }

    /**
     * Model for "buyvipmsg" (what 79). The key is camel-case "incrPopular", unlike most keys here.
     */
    public static class BuyNobleMsg implements Serializable {
        private static final long serialVersionUID = 4021743887449100511L;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("headphoto")
        public String headphoto;
        @SerializedName("userid")
        public int userid;
        @SerializedName("userlevel")
        public int userlevel;
        @SerializedName("msgbody")
        public String msgbody;
        @SerializedName("sessionid")
        public String sessionid;
        @SerializedName("incrPopular")
        public int incrPopular;
    }

    //多人pk开始的消息
    public static class PkStartMsg implements Serializable {
        /**
         * Model for "pkstartmsg" (what 69); all durations and times are ints.
         */
        private static final long serialVersionUID = 1L;


        @SerializedName("type")
        public String type;// 消息类型

        @SerializedName("userid")
        public int userid;// 用户ID

        @SerializedName("pkid")
        public int pkid;// 本场PK的id

        @SerializedName("stage")
        public int stage;// pk阶段

        @SerializedName("attackseconds")
        public int attackseconds;// 读秒时间

        @SerializedName("startgap")
        public int startgap;// 距离本场PK的读秒时间

        @SerializedName("duration")
        public int duration;// pk总时长

        @SerializedName("passtime")
        public int passtime;// 当前时间

        @SerializedName("pkuserinfo")
        public MCUser pkuserinfo;

        @SerializedName("targetuserinfo")
        public MCUser targetuserinfo;

        @SerializedName("userinfo")
        public List<MCUser> userinfo;// 多人pk混战用户列表

        @SerializedName("pkduration")
        public int pkduration;// 读秒倒计时时长

        @SerializedName("attackstarttime")
        public int attackstarttime;

        @SerializedName("pattern")
        public int pattern;// 切换pk和放损友时的样式，0:默认样式，1：pk,2:放绑，3:放好
    }

    //多人pk准备的消息
    public static class PkPrepareMsg implements Serializable {
        /**
         * Model for "pkpreparemsg" (what 68).
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("pkid")
        public int pkid;
        @SerializedName("type")
        public String type;
        @SerializedName("userid")
        public int userid;// 发送者
        @SerializedName("targetuserinfo")
        public MCUser targetuserinfo;// 左右视频宽高、旋转Rotation、fillmode填充、拉流url连接
        @SerializedName("config")
        public ChannelInfo config;// 混音混频参数
    }

    /**
     * Model for "pkendmsg" (what 71).
     */
    public static class PkEndMsg implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("type")
        public String type;
        @SerializedName("userid")
        public int userid;// 发起者
        @SerializedName("pkid")
        public int pkid;// id
        @SerializedName("punishduration")
        public int punishduration;// 惩罚时长
        @SerializedName("pkresult")
        public PKEndInfo pkresult;
        @SerializedName("bforce")
        public int bforce;// 是否强制
        @SerializedName("rtmp")
        public Rtmp rtmp;
    }

    /**
     * Model for "pkgiveupmsg" (what 72).
     */
    public static class PkGiveUpMsg implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("pkid")
        public int pkid;// 本场PKID
        @SerializedName("giveupuserid")
        public int giveupuserid;// 放弃组
        @SerializedName("stage")
        public int stage;// 0写死
        @SerializedName("userid")
        public int userid;// 用户id
        @SerializedName("type")
        public String type;// 名称
        @SerializedName("nickname")
        public String nickname;// 昵称
        @SerializedName("rtmp")
        public Rtmp rtmp;
    }

    /**
     * Model for "pkendpunishmsg" (what 73).
     */
    public static class PkEndPunishMsg implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("type")
        public String type;
        @SerializedName("userid")
        public int userid;// 发布者
        @SerializedName("pkid")
        public int pkid;// 结束本次PKID
        @SerializedName("confirmgap")
        public int confirmgap;// 确定周期
    }

    /**
     * Model for "pkcancelrestartmsg" (what 74).
     */
    public static class PkCancelRestartMsg implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("pkid")
        public int pkid;
        @SerializedName("type")
        public String type;
        @SerializedName("userid")
        public int userid;// 发布者
        @SerializedName("rtmp")
        public Rtmp rtmp;
    }

    //PK邀请的消息
    public static class PKInvitationUpdateMsg implements Serializable {
        /**
         * Model for "pkinvitationupdate" (what 75). The key "userid" fills userId.
         */
        private static final long serialVersionUID = 1L;
        public String type;
        @SerializedName("userid")
        public int userId;
    }

    //pk倒计时同步消息
    public static class PKAsyncPassTimeMsg implements Serializable {
        /**
         * Model for "pksyncpasstimemsg" (what 77).
         */
        private static final long serialVersionUID = 1L;

        public String type;

        @SerializedName("passtime")
        public int passtime;// 当前时间

    }

    //pk分数更新的消息
    public static class PkAnchorScoreMsg implements Serializable {
        /**
         * Model for "pkupdatescoremsg" (what 70).
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("type")
        public String type;
        @SerializedName("userid")
        public int userid;// 发布者
        /**
         * Gson turns the object's keys into Integers. For example, {"101":12.5,"202":3} becomes
         * 101 mapped to 12.5f and 202 mapped to 3.0f; a non-numeric key makes parsing fail, and
         * the message is dropped.
         */
        @SerializedName("pkscore")
        public Map<Integer, Float> pkscore;
        @SerializedName("pkid")
        public int pkid;// 分数更新id
    }

    public static class WorldWildMessage implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Values the int subtype is compared against; the class is parsed for "wwsystemmsg" (what
         * 76).
         */
        public static final int TYPE_TOP = 1;
        public static final int TYPE_WORLD = 2;
        public static final int TYPE_NOBLE = 3;
        public static final int TYPE_LOTTERY = 4;

        @SerializedName("subtype")
        public int subtype;

        //发送者的用户id
        @SerializedName("userid")
        public int userid;

        //发送者的用户名称
        @SerializedName("nickname")
        public String nickname;

        //发送者的用户等级
        @SerializedName("userlevel")
        public int userlevel;

        //发送者的头像
        @SerializedName("headphoto")
        public String headphoto;

        @SerializedName("anchorid")
        public int anchorid;

        @SerializedName("anchornickname")
        public String anchornickname;

        //消息内容
        @SerializedName("msgbody")
        public String msgbody;

        //跳转地址
        public String redirecturl;

        public int duration;

        @SerializedName("sessionid")
        public String sessionid;

        @SerializedName("incrPopular")
        public int incrPopular;

    }

    //本场连麦更新的消息
    public static class MLRequestListUpdateMessage implements Serializable {
        /**
         * Model for "mllistupdate" (what 55).
         */
        private static final long serialVersionUID = 1L;
        public String type;
        public int requestnum;
    }

    // 可以开始连麦的消息
    public static class MLReadyConnectMessage implements Serializable {
        /**
         * Model for "mlreadyconnect" (what 56).
         */
        private static final long serialVersionUID = 1L;
        public String type;
        public int targetid;
        public int anchorid;
    }

    //已经加入房间/成功连麦的消息
    public static class MLJoinChannelMessage implements Serializable {
        /**
         * Model for "mljoinchannel" (what 57).
         */
        private static final long serialVersionUID = 1L;
        public String type;
        public int userid;
        public String headphoto;
        public String nickname;
        public int gender;
        public int level;// 等级
        public int livetype;
        public int relationshiplevel; // 亲密度
        public int angellevel; // 天使等级
        public int position;
        public int heartbeatvalue;// 判断是否在调麦中
    }

    //已经离开房间
    public static class MLLeaveChannelMessage implements Serializable {
        /**
         * Model for "mlleavechannel" (what 58).
         */
        private static final long serialVersionUID = 1L;
        public String type;
        public int userid;
        public String nickname;
        public int gender;
        public int level;
        public int relationshiplevel;
        public int angellevel;
    }

    //已经关闭房间
    public static class MLCloseChannelMessage implements Serializable {
        /**
         * Model for "mlclosechannel" (what 59). The key must be spelled "publishadress" to be
         * filled.
         */
        private static final long serialVersionUID = 1L;
        public String type;
        public String publishadress;
        public int userid;
    }

    /**
     * Shared by "mlenablemessage" (what 81) and "mldisablemessage" (what 82).
     */
    public static class MLBaseMessage implements Serializable {
        private static final long serialVersionUID = 1L;
        public String type;
        public int sessionid;
    }

    //拒绝连麦
    public static class MLRejectConnectMessage implements Serializable {
        /**
         * Model for "mlrejectconnect" (what 60).
         */
        private static final long serialVersionUID = 1L;
        public String type;
        public int targetid;
    }

    //暂停连麦
    public static class MLPauseChannelMessage implements Serializable {
        /**
         * Model for "mlpausechannel" (what 61).
         */
        private static final long serialVersionUID = 1L;
        public String type;
        public int userid;
        public String msgbody;
    }

    //恢复连麦
    public static class MLResumeChannelMessage implements Serializable {
        /**
         * Model for "mlresumechannel" (what 62), with the same fields as the pause message.
         */
        private static final long serialVersionUID = 1L;
        public String type;
        public int userid;
        public String msgbody;
    }

    //热力榜
    public static class HotRankMessage implements Serializable {
        /**
         * Model for "hotranknotifymsg" (what 63).
         */
        private static final long serialVersionUID = 1L;
        public String type;
        public int sessionid;
        public String msg;
    }

    //关闭/开启主播麦克风
    public static class MLMuteMessage implements Serializable {
        /**
         * Model for "mlmuteliver" (what 65).
         */
        private static final long serialVersionUID = 1L;
        @SerializedName("type")
        public String type;
        @SerializedName("targetid")
        public int targetid;
        @SerializedName("status")
        public int status;
    }

    //等级相关消息
    public static class LevelRelatedMessage implements Serializable {
        /**
         * Values the int subtype is compared against; the class is parsed for "levelrelatedmsg"
         * (what 67).
         */
        public static final int SHOW_USER_LEVEL_UP_ANIMATION = 1; // 展示用户升级动画
        public static final int SHOW_ANCHOR_LEVEL_UP_ANIMATION = 2; // 展示主播升级动画

        private static final long serialVersionUID = 1L;
        @SerializedName("type")
        public String type;
        @SerializedName("subtype")
        public int subtype;
        @SerializedName("userid")
        public String userid;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("headphoto")
        public String headphoto;
        @SerializedName("color")
        public String color;
        @SerializedName("curlevel")
        public int curlevel;
        /**
         * A nested LiveMessage parsed by Gson, not by parseLiveMessage, so the manual key handling
         * above does not apply.
         */
        @SerializedName("uniformessage")
        public LiveMessage uniformessage;
        @SerializedName("leveltitle")
        public String leveltitle;

        /**
         * True only for subtype 1 or 2; any other subtype, including 0 when the key is absent,
         * gives false.
         */
        public boolean isShowLevelUpAnimation() {
            return subtype == SHOW_ANCHOR_LEVEL_UP_ANIMATION || subtype == SHOW_USER_LEVEL_UP_ANIMATION;
        }

        /**
         * Covers user level-ups to levels 5 through 76. For example, curlevel 4 gives false, 5
         * gives true and 76 gives true; a subtype of 2 always gives false.
         */
        public boolean isUserLowerLevelUp() {
            return subtype == SHOW_USER_LEVEL_UP_ANIMATION && curlevel > 4 && curlevel < 77;
        }

        /**
         * Covers user level-ups to levels 77 through 100. It meets the range above without
         * overlap, so 76 gives false here, 77 gives true and 101 gives false; levels 4 and below
         * match neither check.
         */
        public boolean isUserHigherLevelUp() {
            return subtype == SHOW_USER_LEVEL_UP_ANIMATION && curlevel > 76 && curlevel < 101;
        }

    }

    public static class TreasureBoxMessage implements Serializable {
        /**
         * Model for "treasureboxmsg" (what 89).
         */
        private static final long serialVersionUID = 1L;
        public String type;
        public int anchorid;
        public int sessionid;
        public String msgbody;
        public String color;// 显示颜色，客户端不能写死
        public int level;
        public int treasureid; // 延期使用参数，不生效时取0
    }

}
