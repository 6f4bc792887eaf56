/*
 * Holds a set of string entries that Gson fills from the JSON key named in each field's
 * SerializedName annotation. The inline comments label each entry with the page it belongs to.
 * Every field except angel and seat is public and read directly; those two are private and go
 * through their getter and setter pairs. A key missing from the JSON leaves its field null.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 底层通用WEEX资源
 * 主模块解析，无须在频道内每次都要解析资源，且此WEEX只需解析一次
 **/
public class WeexResource implements Serializable {
    /**
     * Fixed version for Java serialization, so saved or passed instances stay readable while the
     * field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("fans_group")
    public String fans_group;//粉丝团

    @SerializedName("shop")
    public String shop;//商店

    @SerializedName("my_noble")
    public String my_noble;//我的贵族

    @SerializedName("noble_purchasePage")
    public String noble_purchasePage;//贵族购买主页

    @SerializedName("my_prop")
    public String my_prop;//我的道具

    @SerializedName("noble_live")
    public String noble_live; //贵族页面

    @SerializedName("lucky_treasure")
    public String lucky_treasure; //幸运宝箱

    @SerializedName("elpkrankinfo")
    public String elpkrankinfo; //pk结束界面排行榜

    @SerializedName("wdpage")
    public String wdpage; //我的主页

    @SerializedName("checkin")
    public String checkin; //签到

    @SerializedName("photoPreview")
    public String photoPreview; // 主播开播或改封面 图片预览

    @SerializedName("elMyLive")
    public String elMyLive; // 我的直播

    @SerializedName("elLikeList")
    public String elLikeList; // 进入直播间的喜欢主播页

    @SerializedName("elShortVideoRank")
    public String elShortVideoRank; // 视频直播间排行

    @SerializedName("elMission")
    public String elMission; // 进入任务列表中心

    @SerializedName("elNotice")
    public String elNotice; // 进入系统消息

    @SerializedName("elComments")
    public String elComments; // 进入评论列表

    @SerializedName("angel")
    private String angel;

    @SerializedName("seat")
    private String seat;// 进入我的座驾

    @SerializedName("pk_records")
    public String pk_records;//pk历史记录

    /**
     * The Java name differs from the JSON key pk_ranking, so renaming this field does not affect
     * parsing.
     */
    @SerializedName("pk_ranking")
    public String pkRank;

    @SerializedName("luckyEggRank")
    public String luckyEggRank;

    @SerializedName("bindPhoneBind")
    public String bindPhoneBind;//绑定手机

    @SerializedName("bindPhoneChange")
    public String bindPhoneChange;//修改手机

    /**
     * No-argument constructor, so the object can be built empty and then filled field by field.
     */
    public WeexResource(){}

    public String getAngel() {
        return angel;
    }

    public void setAngel(String angel) {
        this.angel = angel;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }
}
