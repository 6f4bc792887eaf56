/*
 * Collects live-room chat events that arrive as websocket payloads and turns each one into a
 * LiveMessage with a fixed content type. It keeps these in a bounded list that a RecyclerView
 * adapter displays. Every add path goes through appendMessage, which appends, trims to the newest
 * 150 and pushes the list to the adapter and host only while the host reports the live view as
 * visible. refreshMessages resyncs the adapter later. Taps and long presses relayed by the adapter
 * are forwarded to the host. The admin id set drives highlighting. After onFinish the list is null
 * and later appends are dropped.
 */
package com.obtara.easylive.live.controller;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.tortavio.live.R;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.adapter.ChatMessageAdapter;
import com.obtara.easylive.live.adapter.LiveMessageAdapter;
import com.obtara.easylive.live.adapter.BaseLiveMessageAdapter;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.receiver.activity.LiveMicActivity;
import com.obtara.easylive.log.LiveLog;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ParseUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class LiveChatController extends CoinShortageController implements BaseLiveMessageAdapter.ChatActionListener {
    private static final String TAG = "j";
    /**
     * Backing list shared with the adapter. setData and clear change it in place, so the reference
     * returned by getMessages stays the same until onFinish sets the field to null.
     */
    private LinkedList<LiveMessage> messages = new LinkedList<>();
    private BaseLiveMessageAdapter adapter;
    private LiveChatHost host;
    /**
     * Ids of room admins. Each admin-list update replaces the whole set, and isAdmin and the
     * adapter's highlighting read it.
     */
    private Set<String> adminUserIds = new HashSet<>();
	private static LiveChatController sInstance = new LiveChatController();

	private LiveChatController (){};

    /**
     * The publisher side (isPublisher true) gets a LiveMessageAdapter and viewers get a
     * ChatMessageAdapter. Both receive this controller as their ChatActionListener, so taps come
     * back to onUserClick and onUserLongClick. host must be non-null, because getLiveActivity is
     * called on it before the field is assigned.
     */
    public LiveChatController(LiveChatHost host, boolean isPublisher) {
        super(host.getLiveActivity());
        this.host = host;
		if (isPublisher) {
			adapter = new LiveMessageAdapter(this,this.host.getLiveActivity());
		} else {
			adapter = new ChatMessageAdapter(this,this.host.getLiveActivity());
		}
    }

    public LinkedList<LiveMessage> getMessages() {
        return messages;
    }

    /**
     * A null or empty list is ignored, so the current messages stay rather than being wiped; clear
     * is the way to empty them. This path neither trims to 150 nor checks visibility before
     * calling the adapter.
     */
    public void setData(List<LiveMessage> list) {
        LiveLog.log(TAG, "setData");
        if (EmptyUtils.isEmpty(list)) {
            return;
        }
        messages.clear();
        messages.addAll(list);
        adapter.setMessages(messages);
    }

    /**
     * 清除聊天消息列表
     */
    public void clear() {
        // Clears both the backing list and the adapter, so the view empties even while the host is
        // not visible.
        messages.clear();
        adapter.clearMessages();
    }

    //**********************************消息响应处理************************************
    public void addMessage(LiveMessage message) {
        appendMessage(message);
    }

    /**
     * 进入房间
     */
    public void onUserEnter(WebSocketMessageController.WSBaseUserInfo userInfo) {
        // The entry notice carries the user's identity, levels and color but no msgbody.
        LiveMessage enter = new LiveMessage();
        enter.setContentType(-6);
        enter.setSenderId(userInfo.userid);
        enter.setSenderName(userInfo.nickname);
        enter.setUserlevel(userInfo.userlevel);
        enter.setAngellevel(userInfo.angellevel);
        enter.setRelationshiplevel(userInfo.relationshiplevel);
        enter.setColor(userInfo.color);
        appendMessage(enter);
    }

    /**
     * Same fields as onUserHighlight except the relationship level.
     */
    public void onUserNotice(WebSocketMessageController.WSBaseUserInfo userInfo) {
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setContentType(-8);
        liveMessage.setSenderId(userInfo.userid);
        liveMessage.setColor(userInfo.color);
        liveMessage.setMsgbody(userInfo.msgbody);
        liveMessage.setSenderName(userInfo.nickname);
        liveMessage.setUserlevel(userInfo.userlevel);
        liveMessage.setAngellevel(userInfo.angellevel);
        appendMessage(liveMessage);
    }

    public void onUserHighlight(WebSocketMessageController.WSBaseUserInfo userInfo) {
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setContentType(-9);
        liveMessage.setSenderId(userInfo.userid);
        liveMessage.setColor(userInfo.color);
        liveMessage.setMsgbody(userInfo.msgbody);
        liveMessage.setSenderName(userInfo.nickname);
        liveMessage.setUserlevel(userInfo.userlevel);
        liveMessage.setAngellevel(userInfo.angellevel);
        liveMessage.setRelationshiplevel(userInfo.relationshiplevel);
        appendMessage(liveMessage);
    }

    public void onAdminListUpdate(WebSocketMessageController.AdminList adminList) {
        // Clearing first means a null list or null adminuserids leaves no admins at all.
        adminUserIds.clear();
        if (EmptyUtils.isNotNull(adminList) && EmptyUtils.isNotNull(adminList.adminuserids)) {
            for (WebSocketMessageController.WSBaseUserInfo userInfo : adminList.adminuserids) {
                adminUserIds.add(userInfo.userid);
            }
        }

        // When hidden, isAdmin already reflects the new set, but the adapter keeps its previous
        // highlight set until a later update arrives while visible.
        if (host.isLiveVisible()){
            adapter.setHighlightNames(adminUserIds);
            adapter.notifyDataSetChanged();
        }
    }

    public void onRelationshipLevelUp(WebSocketMessageController.RelationshipLevelup relationshipLevelup) {
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setContentType(-10);
        liveMessage.setSenderId(relationshipLevelup.userid);
        liveMessage.setUserlevel(relationshipLevelup.userlevel);
        liveMessage.setSenderName(relationshipLevelup.nickname);
        liveMessage.setTargetName(relationshipLevelup.anchornickname);
        liveMessage.setRelationshiplevel(relationshipLevelup.relationshiplevel);
        liveMessage.setAngellevel(relationshipLevelup.angellevel);
        liveMessage.setColor(relationshipLevelup.color);
        liveMessage.setSenderHeadPhoto(relationshipLevelup.headphoto);
        appendMessage(liveMessage);
    }

    public boolean isAdmin(String userID) {
        // An empty set returns false without a lookup. For example, with admins {"12","40"},
        // isAdmin("40") is true and isAdmin("4") is false.
        return !EmptyUtils.isEmpty(adminUserIds) && adminUserIds.contains(userID);
    }

    /**
     * Unlike the entry notice, an arrival also carries vip id, invisibility flag and head photo.
     */
    public void onUserArrive(WebSocketMessageController.ArriveModel arriveModel) {
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setContentType(-7);
        liveMessage.setSenderId(arriveModel.userid);
        liveMessage.setUserlevel(arriveModel.userlevel);
        liveMessage.setSenderName(arriveModel.nickname);
        liveMessage.setRelationshiplevel(arriveModel.relationshiplevel);
        liveMessage.setAngellevel(arriveModel.angellevel);
        liveMessage.setVipid(arriveModel.vipid);
        liveMessage.setIsInvisible(arriveModel.isInvisible);
        liveMessage.setSenderHeadPhoto(arriveModel.headphoto);
        appendMessage(liveMessage);
    }

    /**
     * Reuses content type -2. Color and body come from the nested uniformessage, which must be
     * non-null because it is dereferenced directly.
     */
    public void onLevelMessage(WebSocketMessageController.LevelRelatedMessage levelRelatedMessage) {
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setContentType(-2);
        liveMessage.setSenderId(levelRelatedMessage.userid);
        liveMessage.setUserlevel(levelRelatedMessage.curlevel);
        liveMessage.setSenderName(levelRelatedMessage.nickname);
        liveMessage.setColor(levelRelatedMessage.uniformessage.getColor());
        liveMessage.setMsgbody(levelRelatedMessage.uniformessage.getMsgbody());
        appendMessage(liveMessage);
    }

    public void postMessage(LiveMessage liveMessage) {
        appendMessage(liveMessage);
    }

    public void onGift(EasyLiveMessageGift giftMessage) {
        appendMessage(giftMessage);
    }

    /**
     * Drops the message when there is no host or after onFinish has nulled the list. Adding and
     * trimming happen whether or not the view is visible, so messages received while hidden are
     * kept, up to the cap, and appear on the next refresh or visible append.
     */
    private void appendMessage(LiveMessage easyMessage) {
        if (host == null || messages == null) {
            return;
        }
        messages.add(easyMessage);
        // Trim runs after every add. With 150 stored, adding one gives 151 and trim removes the
        // oldest from the head.
        trimMessages();
        if (host.isLiveVisible()) {
            adapter.setMessages(messages);
            host.onMessagesUpdated();
        }
    }

    public void refreshMessages(){
        if (host.isLiveVisible()) {
            adapter.setMessages(messages);
        }
    }

    // keeps at most the 150 newest messages
    private void trimMessages() {
        if (messages != null) {
            // Number of excess entries. With 153 messages i is 3, and removing index 0 three times
            // drops the three oldest, leaving 150.
            int i = messages.size() - 150;
            if (i > 0) {
                for (int j = 0; j < i; j++) {
                    messages.remove(0);
                }
            }
        }
    }


    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void sendPublicChat(String message, String toUserInfo) {
        // Sends through the shared websocket controller on channel "publicchat". Nothing is added
        // to the local list here.
        WebSocketMessageController.getInstance().sendChat(message, toUserInfo, "publicchat");
    }

    @Override
    public void onFinish() {
        // Once the field is null, appendMessage returns early for every later message.
        if (messages != null) {
            messages.clear();
            messages = null;
        }
    }

    @Override
    public void onUserClick(String userID) {
        // Records a stats event whose label depends on whether the activity is a LiveMicActivity
        // or a LivePublishActivity. It then hands the numeric id to host.showChatError. A
        // non-numeric id becomes 0 through parseIntOrZero.
        if (!TextUtils.isEmpty(userID) && host.getLiveActivity() != null) {
            if (host.getLiveActivity() instanceof LiveMicActivity) {
                StatsUtils.onEventWithLabel(host.getLiveActivity(), "live_chat_nickname", "用户端");
            } else if (host.getLiveActivity() instanceof LivePublishActivity) {
                StatsUtils.onEventWithLabel(host.getLiveActivity(), "live_chat_nickname", "主播端");
            }

            int id = ParseUtils.parseIntOrZero(userID);
            host.showChatError(id);
        }
    }

    @Override
    public void onUserLongClick(String content) {
        // A long press forwards the tapped content unchanged to host.sendMessage.
        host.sendMessage(content);
    }

    /**
     * Callbacks supplied by the owning screen. isLiveVisible gates the adapter updates in
     * appendMessage, refreshMessages and onAdminListUpdate.
     */
    public interface LiveChatHost {
        LiveBaseActivity getLiveActivity();

        boolean isLiveVisible();

        void onMessagesUpdated();

        void showChatError(int receiveUserID);

        void sendMessage(String content);
    }


	/**
	 * Both beckoning handlers use content type -2 and carry only body and color, with no sender
	 * fields.
	 */
	public void onBeckoningCleanUp(WebSocketMessageController.BeckoningCleanUpMessage beckoningCleanUpMessage) {
		LiveMessage liveMessage=new LiveMessage();
		liveMessage.setContentType(-2);
		liveMessage.setMsgbody(beckoningCleanUpMessage.msgBody);
		liveMessage.setColor(beckoningCleanUpMessage.color);
		appendMessage(liveMessage);
	}
	public void onBeckoning(WebSocketMessageController.BeckoningMessage beckoningMessage) {
		LiveMessage liveMessage=new LiveMessage();
		liveMessage.setContentType(-2);
		liveMessage.setMsgbody(beckoningMessage.msgbody);
		liveMessage.setColor(beckoningMessage.color);
		appendMessage(liveMessage);
	}


	/**
	 * Local system text shown with the fixed color "#FF5046" and no sender.
	 */
	public void showSystemMessage(String message) {
		LiveMessage liveMessage=new LiveMessage();
		liveMessage.setContentType(-2);
		liveMessage.setColor("#FF5046");
		liveMessage.setMsgbody(message);
		appendMessage(liveMessage);
	}

	/**
	 * Builds a gift-style entry with amount 1. The gift name is set only for type
	 * "redpacketmsgnew" or "cbredpacketmsg", and any other type leaves it unset.
	 */
	public void onRedPacket(WebSocketMessageController.RedPacketMsg msg) {
		EasyLiveMessageGift giftMessage = new EasyLiveMessageGift();
		giftMessage.setUserlevel(msg.userlevel);
		giftMessage.setSenderId(String.valueOf(msg.userid));
		giftMessage.setSenderName(msg.nickname);
		if ("redpacketmsgnew".equals(msg.type)) {
			giftMessage.setGiftname(ResourceUtils.getString(R.string.el_live_send_one_red_packet));
		} else if ("cbredpacketmsg".equals(msg.type)) {
			giftMessage.setGiftname(ResourceUtils.getString(R.string.el_live_send_one_red_packet_cb, msg.coins));
		}
		giftMessage.setAmount(1);
		giftMessage.setSenderHeadPhoto(msg.headphoto);
		// msg.subtype must be non-null, because equals is called on it. "send" sets content type
		// -1. "receive" sets 0 and a body that joins the received-packet text with the coin amount
		// formatted for the packet type. Any other subtype leaves the content type unset by this
		// method.
		if (msg.subtype.equals("send")) {
			giftMessage.setContentType(-1);
		} else if (msg.subtype.equals("receive")) {
			giftMessage.setContentType(0);
			StringBuilder strBuild = new StringBuilder();
			strBuild.append(ResourceUtils.getString(R.string.el_live_get_packet));
			if ("redpacketmsgnew".equals(msg.type)) {
				strBuild.append(ResourceUtils.getString(R.string.el_live_coin_p, msg.coins));
			} else if ("cbredpacketmsg".equals(msg.type)) {
				strBuild.append(ResourceUtils.getString(R.string.el_live_receive_red_packet_cb_coin, msg.coins));
			}
			giftMessage.setMsgbody(strBuild.toString());
		}
		appendMessage(giftMessage);
	}


}
