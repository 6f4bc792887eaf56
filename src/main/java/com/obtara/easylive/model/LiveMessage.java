/*
 * Carries one live-room message, such as chat text, a gift, a system notice, or an arrive, share
 * or follow event; contentType tells which kind it is. Sender and target identity, levels and the
 * noble id come from the JSON keys named in the annotations. contentType, msg, color and
 * relationshiplevel have no annotation. isOpenNobleInvisible combines the vipid rank with the
 * invisibility flag to decide whether hidden room entry is both unlocked and switched on.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveMessage implements Serializable {

    /**
     * These are the contentType values. Chat is 0, the lucky-box win notice is 1, and the gift,
     * system and room-event kinds are negative.
     */
    public static final int CONTENT_TYPE_CHAT = 0;  // 文字聊天
    public static final int CONTENT_TYPE_GIFT = -1;  // 礼物
    public static final int CONTENT_TYPE_SYSTEMMESSAGE = -2;  // 系统消息(主播信息变动等)(目前用于播放送天使礼物的音频)
    public static final int CONTENT_TYPE_GIFT_FROM_LUCKEY = 1;  // 收到开宝箱的幸运礼物中奖通知  showtype等于1 为开宝箱的幸运礼物中奖通知 2为中奖通知
    public static final int CONTENT_TYPE_EASYLIVE_ARRIVE = -7;  // 用户进入视讯房间
    public static final int CONTENT_TYPE_EASYLIVE_SHARE = -6;  // 用户分享视频秀
    public static final int CONTENT_TYPE_EASYLIVE_FOLLOW = -8;  // 用户关注视频秀
    public static final int CONTENT_TYPE_EASYLIVE_UNIFYMSG = -9;  // 统一的消息频道－－视频直播
    public static final int CONTENT_TYPE_EASYLIVE_RELATIONSHIP_LEVELUP = -10;  // 亲密度升级消息频道

    /**
     * Noble ids held in vipid. They rise with rank, which is what lets isOpenNobleInvisible test a
     * threshold with >=.
     */
    public static final int NOBLE_KNIGHT_ERRANT_TYPE = 2019001;//骑士-游侠
    public static final int NOBLE_KNIGHT_TYPE = 2019002;//骑士-贵族骑士
    public static final int NOBLE_FEUDAL_LORD_TYPE = 2019003;
    public static final int NOBLE_MONARCH_TYPE = 2019004;//贵族-国王
    public static final int NOBLE_KING_TYPE = 2019005;//至尊

    /**
     * A gift showtype value, compared against showtype.
     */
    public static final int EL_LIVE_GIFT_SHOWTYPE_ANGEL = 27;

	/**
	 * This has no JSON annotation and is normally set through setContentType; compare it with the
	 * CONTENT_TYPE constants above.
	 */
	private int contentType;
	@SerializedName("userid")
	private String senderId;// 发送者ID
	@SerializedName("nickname")
	private String senderName;// 发送者昵称
	@SerializedName("headphoto")
	private String senderHeadPhoto;// 发送者头像
    @SerializedName("target_userid")
    private String targetId;// 目标ID
    @SerializedName("target_nickname")
    private String targetName;// 目标昵称
	/**
	 * msg and color have no SerializedName, so Gson matches them by their field names.
	 */
	private String msg;// 消息内容
	private String color;// 消息颜色

    @SerializedName("msgbody")
    private String msgbody;//解析礼物的时候用到的KEY
    @SerializedName("showtype")
    private int showtype;//礼物showtype，用于判断是否是节日活动礼物

    @SerializedName("anchornickname")
    private String anchornickname;//主播昵称
    @SerializedName("anchorheadphoto")
    private String anchorheadphoto;//主播头像
    @SerializedName("userlevel")
    private int userlevel;
    @SerializedName("angellevel")
    private int angellevel;
    /**
     * Unlike userlevel and angellevel, this has no annotation, so it is filled by its setter or by
     * a JSON key spelled exactly like the field.
     */
    private int relationshiplevel; // 亲密度等级
    @SerializedName("vipid")
    private int vipid;  // 贵族ID

    /**
     * isOpenNobleInvisible treats this as on only when it equals 1.
     */
    @SerializedName("isInvisible")
    private int isInvisible;

	/**
	 * Public-chat type tag. No method in this class reads it.
	 */
	public static final String TYPE_PUBLIC_CHAT = "publicchat";// 公聊

	public String getColor() {
		return color;
	}

	public void setColor(String types) {
		this.color = types;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSenderHeadPhoto() {
		return senderHeadPhoto;
	}

	public void setSenderHeadPhoto(String senderHeadPhoto) {
		this.senderHeadPhoto = senderHeadPhoto;
	}

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getMsgbody() {
        return msgbody;
    }

    public void setMsgbody(String msgbody) {
        this.msgbody = msgbody;
    }

    public int getShowtype() {
        return showtype;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public String getAnchornickname() {
        return anchornickname;
    }

    public void setAnchornickname(String anchornickname) {
        this.anchornickname = anchornickname;
    }

    public String getAnchorheadphoto() {
        return anchorheadphoto;
    }

    public void setAnchorheadphoto(String anchorheadphoto) {
        this.anchorheadphoto = anchorheadphoto;
    }

    public int getRelationshiplevel() {
        return relationshiplevel;
    }

    public void setRelationshiplevel(int relationshiplevel) {
        this.relationshiplevel = relationshiplevel;
    }

    public int getAngellevel() {
        return angellevel;
    }

    public void setAngellevel(int angellevel) {
        this.angellevel = angellevel;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public int getVipid() {
        return vipid;
    }

    public void setVipid(int vipid) {
        this.vipid = vipid;
    }

    public int getIsInvisible() {
        return isInvisible;
    }

    public void setIsInvisible(int isInvisible) {
        this.isInvisible = isInvisible;
    }

    /*
    * 是否开通并修改了 隐身进房
    * */
    public boolean isOpenNobleInvisible() {
        // Returns true only when the noble id is at least NOBLE_MONARCH_TYPE (2019004) and
        // isInvisible is 1. Example: vipid 2019005 with isInvisible 1 gives true. vipid 2019003,
        // or 0 for no noble, gives false whatever the flag is.
        return vipid >= NOBLE_MONARCH_TYPE && isInvisible == 1;
    }
}
