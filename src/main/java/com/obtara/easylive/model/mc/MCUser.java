/*
 * Models one user in a mic-link seat as parsed from the server. Getters read nested levels with
 * null checks, and helpers build or clear audio seat placeholders. An empty audio seat is a user
 * with userid 0 whose nickname is its seat number counted from 1.
 */
package com.obtara.easylive.model.mc;

import com.google.gson.annotations.SerializedName;
import com.obtara.easylive.model.LevelInfo;

import java.io.Serializable;

public class MCUser implements Serializable {
    /**
     * 连麦者的 id
     */
    public int userid;
    /**
     * 连麦者的 nickname
     */
    public String nickname;
    /**
     * 头像地址，便于客户端显示
     */
    public String headphoto;
    /**
     * 位置
     */
    public int position;
    /**
     * 等级
     */
    public int level;
    /**
     * 积分
     */
    public int score;
    /**
     * 状态
     */
    public int status;
    /**
     * 类型 1，音频用户 ,其他表示视频用户
     */
    public int type;
    /**
     * 性别
     */
    public int gender;
    /**
     * 对主播消费的金币数
     */
    public int coins;
    /**
     * PK过程中的心跳值
     */
    public int heartbeatvalue;
    /**
     * 等级信息
     */
    @SerializedName("levelinfo")
    public LevelInfo levelinfo;

    /**
     * Filled from the JSON key mute; resetToEmptyAudioGuest sets it back to 0.
     */
    @SerializedName("mute")
    public int muteStatus;

    public int pkwinstreak;

    public String nickname_blob;

    @SerializedName("rs_level")
    public int relationshipLevel;

    public MCUser() {
    }

    public MCUser(int userid, String nickname, String headphoto, int position) {
        this.userid = userid;
        this.nickname = nickname;
        this.headphoto = headphoto;
        this.position = position;
    }

    /**
     * Returns 0 when levelinfo or its user level is null; the anchor and PK getters below follow
     * the same fallback.
     */
    public int getUserLevel() {
        return levelinfo != null && levelinfo.getUserlevel() != null ? levelinfo.getUserlevel().getLevel() : 0;
    }

    public int getAnchorLevel() {
        return levelinfo != null && levelinfo.getAnchorlevel() != null ? levelinfo.getAnchorlevel().getLevel() : 0;
    }

    public int getPKLevel() {
        return levelinfo != null && levelinfo.getPklevel() != null ? levelinfo.getPklevel().getLevel() : 0;
    }

    public boolean isAudioLianMai() {
        return type == 1;
    }

    public boolean isConsumedCoinsForAnchor() {
        return coins > 0;
    }

    /**
     * Clears the occupant in place: for example, position 2 becomes the nickname "3号麦". Fields
     * such as headphoto, level, coins and type keep their old values.
     */
    public void resetToEmptyAudioGuest(int position) {
        userid = 0;
        muteStatus = 0;
        this.position = position;
        nickname = (this.position + 1) + "号麦";
        status = 0;
    }

    /**
     * Builds a fresh empty seat; unlike resetToEmptyAudioGuest, every other field starts at its
     * default of 0 or null.
     */
    public static MCUser newAudioGuest(int position) {
        MCUser guest = new MCUser();
        guest.position = position;
        guest.nickname = (position + 1) + "号麦";
        return guest;
    }
}
