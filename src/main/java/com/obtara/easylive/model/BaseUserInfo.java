package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a user, the base of SimpleUserInfo and TortavioUserInfo. It is also the stored
 * login user of UserSession, so token and phone survive a save and load through Gson.
 * Levels and experience come from the nested levelinfo object, as in MCUser; each level getter
 * returns 0 when levelinfo or the matching level is missing.
 */
public class BaseUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("userid")
    public int userId;
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("headphoto")
    public String headPhoto;
    /**
     * 1 is male; 0 is female.
     */
    @SerializedName("gender")
    public int gender;
    /**
     * 1 means muted on a mic seat.
     */
    @SerializedName("mute")
    public int muteStatus;

    private String token;
    private String phone;
    private String signature;
    private String openid;
    /**
     * Empty when no partner account is bound, otherwise the bound account type, e.g. "tortavio".
     */
    private String accounttype1;
    private String accountid;
    /**
     * The id shown to others. For a VIP user it differs from the numeric user id.
     */
    @SerializedName("usershowid")
    private String userShowId;
    /**
     * Live session of the user; 0 when not broadcasting.
     */
    private int sessionid;
    private int follownum;
    private int fannum;
    private long coins;
    private int vipid;
    private int angellevel;
    @SerializedName("isInvisible")
    private int isInvisible;
    /**
     * Rank in the room's audience list, 1 to 3 for the top three.
     */
    private int order;
    private int micid;
    private int rank;
    private String authenname;
    private String commendwords;
    private String content;
    private String placeholder;

    @SerializedName("levelinfo")
    private LevelInfo levelinfo;

    public BaseUserInfo() {
    }

    public BaseUserInfo(String nickName) {
        this.nickName = nickName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Gender 0 reads 女; any other value reads 男, the same split the gender icons use.
     */
    public String getGenderName() {
        return gender == 0 ? "女" : "男";
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccounttype1() {
        return accounttype1;
    }

    public void setAccounttype1(String accounttype1) {
        this.accounttype1 = accounttype1;
    }

    public String getAccountid() {
        return accountid;
    }

    /**
     * Falls back to the numeric user id when the server sends no show id.
     */
    public String getUserShowId() {
        if (userShowId == null || userShowId.length() == 0) {
            return String.valueOf(userId);
        }
        return userShowId;
    }

    /**
     * A VIP user has a show id of its own, different from the numeric user id.
     */
    public boolean isVipUser() {
        return userShowId != null && userShowId.length() > 0
                && !userShowId.equals(String.valueOf(userId));
    }

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public int getFollownum() {
        return follownum;
    }

    public int getFannum() {
        return fannum;
    }

    public long getCoins() {
        return coins;
    }

    public int getVipid() {
        return vipid;
    }

    public int getAngellevel() {
        return angellevel;
    }

    public int getIsInvisible() {
        return isInvisible;
    }

    public int getOrder() {
        return order;
    }

    public int getMicid() {
        return micid;
    }

    public int getRank() {
        return rank;
    }

    public String getAuthenname() {
        return authenname;
    }

    public String getCommendwords() {
        return commendwords;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setLevelinfo(LevelInfo levelinfo) {
        this.levelinfo = levelinfo;
    }

    private BaseLevel userLevel() {
        return levelinfo != null ? levelinfo.getUserlevel() : null;
    }

    private BaseLevel anchorLevel() {
        return levelinfo != null ? levelinfo.getAnchorlevel() : null;
    }

    private BaseLevel pkLevel() {
        return levelinfo != null ? levelinfo.getPklevel() : null;
    }

    public int getUserLevel() {
        return userLevel() != null ? userLevel().getLevel() : 0;
    }

    public long getUserExperience() {
        return userLevel() != null ? userLevel().getExperience() : 0;
    }

    public long getUserCurLevelExp() {
        return userLevel() != null ? userLevel().getCurlevelexp() : 0;
    }

    public long getUserNextLevelExp() {
        return userLevel() != null ? userLevel().getNextlevelexp() : 0;
    }

    public int getAnchorLevel() {
        return anchorLevel() != null ? anchorLevel().getLevel() : 0;
    }

    public long getAnchorExperience() {
        return anchorLevel() != null ? anchorLevel().getExperience() : 0;
    }

    public long getAnchorCurLevelExp() {
        return anchorLevel() != null ? anchorLevel().getCurlevelexp() : 0;
    }

    public long getAnchorNextLevelExp() {
        return anchorLevel() != null ? anchorLevel().getNextlevelexp() : 0;
    }

    public int getPKLevel() {
        return pkLevel() != null ? pkLevel().getLevel() : 0;
    }

    public long getPKExperience() {
        return pkLevel() != null ? pkLevel().getExperience() : 0;
    }
}
