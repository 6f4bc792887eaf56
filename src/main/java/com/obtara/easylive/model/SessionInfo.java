/*
 * Holds one live room session parsed from server JSON, with @SerializedName linking keys to fields
 * and Gson matching the rest by their own field names. Most members are plain accessors, but a few
 * derive values: getTitle prefers secondtitle over title, getDuration turns an empty value into
 * "0", the isX checks read 1/0 integer flags as booleans, and isMixMic compares each mixinfo entry
 * against the logged-in user from UserSession. Callers are meant to compare status, session type
 * and live type against the constants defined here rather than against literals.
 */
package com.obtara.easylive.model;

import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.utils.EmptyUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SessionInfo implements Serializable {

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1l;

    /**
     * Possible values of the string status field; isLiveMode and isVideoMode test the first two.
     * These are strings, while SimpleUserInfo keeps its own integer status codes under similar
     * names.
     */
    public static final String STATUS_LIVE = "live";
    public static final String STATUS_VIDEO = "video";
    public static final String STATUS_PREPARE = "prepare";
    public static final String STATUS_NOTLIVE = "notlive";
    public static final String STATUS_VIDEOREMOVE = "videoremove";

    /**
     * Values of sessionidtype; 0, the int default, is what a response without the key leaves, so
     * such a room counts as normal.
     */
    public static final int SESSIONTYPE_NORMAL = 0;
    public static final int SESSIONTYPE_MIC = 1;
    public static final int SESSIONTYPE_PK = 2;

    /**
     * Values listed in the LiveType annotation; a response without the key leaves livetype at 0,
     * which is LIVE_TYPE_ERROR.
     */
    public static final int LIVE_TYPE_ERROR = 0;
    public static final int LIVE_TYPE_VIDEO = 1;
    public static final int LIVE_TYPE_AUDIO = 2;

    /**
     * No setter exists in this class, so the value only arrives through deserialization and
     * nothing limits it to the three listed constants.
     */
    @LiveType
    private int livetype;

    private int sessionidtype;

    private int isconsume;

    @SerializedName("duration")
    private String duration;

    @SerializedName("starttime")
    private String starttime;

    @SerializedName("usercnt")
    private int usercnt;

    @SerializedName("usercnt_inner")
    private int usercnt_inner;

    @SerializedName("sessionid")
    private int sessionid;

    @SerializedName("anchorid")
    private int anchorid;

    @SerializedName("status")
    private String status;

    @SerializedName("title")
    private String title;

    @SerializedName("secondtitle")
    private String secondtitle;

    @SerializedName("area")
    private String area;

    private int pkid;

    @SerializedName("anchorinfo")
    private SimpleUserInfo anchorinfo;

    @SerializedName("rtmp_url")
    private Rtmp rtmp_url;

    @SerializedName("ws_url")
    private String ws_url;

    @SerializedName("isfollow")
    private int isfollow;

    private HotRankInfo hotrankinfo;

    @SerializedName("giftcnt")
    private int giftcnt;

    @SerializedName("remainingtime")
    private long remainingtime;

    @SerializedName("hint")
    private String hint;

    @SerializedName("iscanlandscape")
    private int iscanlandscape;

    @SerializedName("barragecontent")
    private String barragecontent;

    @SerializedName("playurllist")
    private List<String> playurllist;

    @SerializedName("relationshiplevel")
    private int relationshiplevel;

    @SerializedName("subtitle")
    private String subtitle; //主播副标题

    /**
     * Public field with no accessors in this class, so callers read and write it directly.
     */
    public MicInfo curmicinfo; //当前麦位置信息

    private List<MCUser> mixinfo; //混麦连麦列表

    /**
     * The field names here and on the next field use camel case while the JSON keys are all lower
     * case, so these annotations are what connect them; without them both stay null after parsing.
     */
    @SerializedName("commonpullconfigs")
    private CommonPullConfigs commonpullConfigs; //拉流配置

    @SerializedName("commonpushconfigs")
    private CommonPushConfigs commonpushConfigs; //推流配置

    /**
     * Gson builds this class through its no-argument constructor, so the initializer runs first
     * and a response without the key keeps the value 1, meaning reporting stays on.
     */
    @SerializedName("uploaddata")
    private int uploaddata = 1;// 是否上报 0表示不上报，1表示上报

    private String remark; // 默认分享语文字

    /**
     * Read as a boolean by isSupportMix; setSupportMix writes it back as 1 or 0.
     */
    private int supportmix;//用户自己的混麦状态，返回0表示不支持混麦，1表示支持混麦

    /**
     * Same 1/0 scheme as supportmix, through isAudiomixsupport and setAudiomixsupport.
     */
    private int audiomixsupport;

    @SerializedName("notifyrecord")
    private int notifyrecord;//是否记录录播的开播提醒 1、记录 0、未记录

    private String showimg;

    private int barragestatus;

    private String bgimage;//约唱底图

    private int worldboardcaststatus;

    private String distance; //距离

    @SerializedName("ismultiliving")
    private int ismultiliving;//连麦的服务端推流能力 1、支持 0、不支持

    @SerializedName("iscanwaitformic")
    private int iscanwaitformic;//是否可以显示排麦 1、可以

    @SerializedName("anchorangelnum")
    private int anchorangelnum;//大天使个数

    @SerializedName("worldbroadcastcontent")
    private String worldbroadcastcontent;//世界广播内容

    @SerializedName("cost_bought_coins")
    private int cost_bought_coins;

    /**
     * Exposed as getCurLivePopularVal and setCurLivePopularVal; there is no accessor named after
     * cost_coins.
     */
    @SerializedName("cost_coins")
    private long cost_coins;// 直播间价值

    public HotRankInfo getHotrankinfo() {
        return hotrankinfo;
    }

    public void setHotrankinfo(HotRankInfo hotrankinfo) {
        this.hotrankinfo = hotrankinfo;
    }

    public String getWorldbroadcastcontent() {
        return worldbroadcastcontent;
    }

    public void setWorldbroadcastcontent(String worldbroadcastcontent) {
        this.worldbroadcastcontent = worldbroadcastcontent;
    }

    /**
     * Only exactly 1 counts as true; 0 and any other value, such as 2, read as false.
     */
    public boolean isAudiomixsupport() {
        return audiomixsupport == 1;
    }

    public void setAudiomixsupport(boolean audiomixsupport) {
        this.audiomixsupport = audiomixsupport ? 1 : 0;
    }

    /**
     * Has no annotation, so Gson would look for a key spelled "mVideoGiftMsg".
     */
    private List<String> mVideoGiftMsg;

    public List<String> getmVideoGiftMsg() {
        return mVideoGiftMsg;
    }

    public void setmVideoGiftMsg(List<String> mVideoGiftMsg) {
        this.mVideoGiftMsg = mVideoGiftMsg;
    }

    public int getIsconsume() {
        return isconsume;
    }

    public void setIsconsume(int isconsume) {
        this.isconsume = isconsume;
    }

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public int getUsercnt() {
        return usercnt;
    }

    public void setUsercnt(int usercnt) {
        this.usercnt = usercnt;
    }

    public int getUsercnt_inner() {
        return usercnt_inner;
    }

    public void setUsercnt_inner(int usercnt_inner) {
        this.usercnt_inner = usercnt_inner;
    }

    public int getCost_bought_coins() {
        return cost_bought_coins;
    }

    public void setCost_bought_coins(int cost_bought_coins) {
        this.cost_bought_coins = cost_bought_coins;
    }


    /**
     * Returns secondtitle whenever EmptyUtils.isBlank does not reject it; otherwise it falls back
     * to title, and returns "" when title is blank too. Example: secondtitle null and title "Night
     * Show" gives "Night Show"; both blank gives "".
     */
    public String getTitle() {
        if(EmptyUtils.isBlank(secondtitle)){
            return EmptyUtils.isBlank(title)?"":title;
        }
        return secondtitle;
    }

    /**
     * Returns the raw title with neither the secondtitle preference nor the blank fallback, so the
     * result can be null.
     */
    public String getMicTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getAnchorid() {
        return anchorid;
    }

    public void setAnchorid(int anchorid) {
        this.anchorid = anchorid;
    }

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SimpleUserInfo getAnchorinfo() {
        return anchorinfo;
    }

    public void setAnchorinfo(SimpleUserInfo anchorinfo) {
        this.anchorinfo = anchorinfo;
    }

    /**
     * Calling equals on the constant keeps this and isVideoMode null-tolerant: a missing status
     * gives false instead of an exception.
     */
    public boolean isLiveMode() {
        return STATUS_LIVE.equals(this.status);
    }

    public boolean isVideoMode() {
        return STATUS_VIDEO.equals(this.status);
    }

    public void setWs_url(String ws_url) {
        this.ws_url = ws_url;
    }

    /**
     * The accessor names drop the "_url" suffix of the field; the JSON key stays "rtmp_url".
     */
    public void setRtmp(Rtmp rtmp_url) {
        this.rtmp_url = rtmp_url;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public String getWs_url() {
        return ws_url;
    }

    public Rtmp getRtmp() {
        return rtmp_url;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public int getGiftcnt() {
        return giftcnt;
    }

    public void setGiftcnt(int giftcnt) {
        this.giftcnt = giftcnt;
    }

    public long getRemainingtime() {
        return remainingtime;
    }

    public void setRemainingtime(long remainingtime) {
        this.remainingtime = remainingtime;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both come back as "0"; any other text,
     * including whitespace, is returned unchanged.
     */
    public String getDuration() {
        return TextUtils.isEmpty(duration) ? "0" : duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }


    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public int getIscanlandscape() {
        return iscanlandscape;
    }

    public void setIscanlandscape(int iscanlandscape) {
        this.iscanlandscape = iscanlandscape;
    }

    public String getBarragecontent() {
        return barragecontent;
    }

    public void setBarragecontent(String barragecontent) {
        this.barragecontent = barragecontent;
    }

    public String getRemark() {
        return remark;
    }

    public String getShowimg() {
        return showimg;
    }

    public void setShowimg(String showimg) {
        this.showimg = showimg;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getBarragestatus() {
        return barragestatus;
    }

    public void setBarragestatus(int barragestatus) {
        this.barragestatus = barragestatus;
    }

    public List<String> getPlayurllist() {
        return playurllist;
    }

    public void setPlayurllist(List<String> playurllist) {
        this.playurllist = playurllist;
    }

    public int getRelationshiplevel() {
        return relationshiplevel;
    }

    public void setRelationshiplevel(int relationshiplevel) {
        this.relationshiplevel = relationshiplevel;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getUploaddata() {
        return uploaddata;
    }

    public void setUploaddata(int uploaddata) {
        this.uploaddata = uploaddata;
    }

    //直播间类型：普通、连麦、PK
    public int getSessionIdType() {
        return sessionidtype;
    }

    public void setSessionIdType(int sessionidtype) {
        this.sessionidtype = sessionidtype;
    }

    /**
     * Only SESSIONTYPE_MIC counts; normal and PK rooms both give false.
     */
    public boolean isMicSessionType() {
        return SESSIONTYPE_MIC == this.sessionidtype;
    }

    private CoverTagInfo taginfo;

    public CoverTagInfo getTaginfo() {
        return taginfo;
    }

    public void setTaginfo(CoverTagInfo taginfo) {
        this.taginfo = taginfo;
    }

    public CommonPullConfigs getCommonpullConfigs() {
        return commonpullConfigs;
    }

    public void setCommonpullConfigs(CommonPullConfigs commonpullConfigs) {
        this.commonpullConfigs = commonpullConfigs;
    }

    public CommonPushConfigs getCommonpushConfigs() {
        return commonpushConfigs;
    }

    public void setCommonpushConfigs(CommonPushConfigs commonpushConfigs) {
        this.commonpushConfigs = commonpushConfigs;
    }

    /**
     * Has no setter in this class; isInMicList reads it as true only for the value 1.
     */
    private int isinmiclist;

    public boolean isInMicList() {
        return isinmiclist == 1;
    }

    public List<MCUser> getMixinfo() {
        return mixinfo;
    }

    //判断当前用户是否为混麦连麦者
    public boolean isMixMic() {
        // Starts false, so when EmptyUtils.isNotEmpty rejects mixinfo the method returns false
        // without touching the list.
        boolean isMixMic = false;
        if (EmptyUtils.isNotEmpty(mixinfo)) {
            for (MCUser mcUser : mixinfo) {
                // Matches on user id only and stops at the first hit; the id is fetched again from
                // UserSession on each pass, so it reflects whoever is logged in at call time.
                if (mcUser.userid == UserSession.getUserInfo().getUserId()) {
                    isMixMic = true;
                    break;
                }
            }
        }
        return isMixMic;
    }

    public void setMixinfo(List<MCUser> mixinfo) {
        this.mixinfo = mixinfo;
    }

    public boolean isSupportMix() {
        return supportmix == 1;
    }

    public void setSupportMix(boolean supportMix) {
        this.supportmix = supportMix ? 1 : 0;
    }

    public int getLivetype() {
        return livetype;
    }

    /**
     * Audio rooms and the default LIVE_TYPE_ERROR both return false.
     */
    public boolean isVideoLiveType() {
        return livetype == LIVE_TYPE_VIDEO;
    }

    public String getBgimage() {
        return bgimage;
    }

    public void setBgimage(String bgimage) {
        this.bgimage = bgimage;
    }

    public int getNotifyrecord() {
        return notifyrecord;
    }

    public void setNotifyrecord(int notifyrecord) {
        this.notifyrecord = notifyrecord;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    public int getAnchorangelnum() {
        return anchorangelnum;
    }

    public void setAnchorangelnum(int anchorangelnum) {
        this.anchorangelnum = anchorangelnum;
    }

    /**
     * Reads the flag as a boolean while setIsmultiliving takes the raw integer, so a caller must
     * pass 1 to make this true.
     */
    public boolean isMultiliving() {
        return ismultiliving == 1;
    }

    public void setIsmultiliving(int ismultiliving) {
        this.ismultiliving = ismultiliving;
    }

    public int getIscanwaitformic() {
        return iscanwaitformic;
    }

    public void setIscanwaitformic(int iscanwaitformic) {
        this.iscanwaitformic = iscanwaitformic;
    }

    public int getWorldboardcaststatus() {
        return worldboardcaststatus;
    }

    public void setWorldboardcaststatus(int worldboardcaststatus) {
        this.worldboardcaststatus = worldboardcaststatus;
    }

    public long getCurLivePopularVal() {
        return cost_coins;
    }

    public void setCurLivePopularVal(long cost_coins) {
        this.cost_coins = cost_coins;
    }

    /**
     * Source retention means the annotation exists only for compile-time lint checks on livetype;
     * it has no effect at runtime or on parsing.
     */
    @IntDef({LIVE_TYPE_ERROR, LIVE_TYPE_VIDEO, LIVE_TYPE_AUDIO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveType {
    }

    /**
     * Public field without an annotation, so Gson fills it from the key "dynamicicon".
     */
    public String dynamicicon;
}
