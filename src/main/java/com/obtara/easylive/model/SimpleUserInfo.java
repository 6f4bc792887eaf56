/*
 * Extends BaseUserInfo with a user or anchor profile from server JSON: follow state, popularity
 * counts, two level fields, a top-three contributor list, a guard list, a relation object and an
 * integer room status. Fields map to JSON keys either by annotation or by their own names.
 * toString combines these fields with userId, nickName, headPhoto and gender, which come from the
 * base class. Most members are plain get/set pairs, and the flags stay raw integers instead of
 * being converted to booleans.
 */
package com.obtara.easylive.model;

import android.support.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SimpleUserInfo extends BaseUserInfo implements Serializable {

    /**
     * 房间状态值
     */
    public static final int STATUS_NONE = 0;
    /**
     * Integer room status codes for the status field, also listed in the UserStatus annotation;
     * they differ in type from the string status values that SessionInfo keeps.
     */
    public static final int STATUS_LIVE = 1;
    public static final int STATUS_RECORD = 2;
    public static final int STATUS_VIDEO = 3;

    private static final long serialVersionUID = 1l;
    @SerializedName("realname")
    private int realname;
    @SerializedName("truename")
    private String truename;
    @SerializedName("isfollow")
    private int isfollow;
    @SerializedName("popular")
    private long popular;
    /**
     * The key is all lower case while the field uses camel case, so this annotation is what links
     * them.
     */
    @SerializedName("popularcount")
    private long popularCount;
    private int totalpoint;
    /**
     * Has no annotation, so Gson reads it from the key "contributetop3".
     */
    private List<HeadPhoto> contributetop3;//前3名用户列表
    @SerializedName("angellist")
    private List<AnchorGuard> angellist;//守护列表

    /**
     * Kept as raw integers with int getters; callers compare the values themselves.
     */
    private int iscanbuyangel;
    private int isshowemptyangellist;
    private String videoid;
    private Relation relation;

    /**
     * level and userlevel are separate keys with separate accessors; neither getter reads the
     * other field.
     */
    private int level;

    private int userlevel;

    private String url;
    /**
     * Holds one of the STATUS_ codes; a response without the key leaves 0, which is STATUS_NONE.
     */
    private int status;

    private String changbauserid;
    private String nickname_blob;

    /**
     * Gson can build instances through this no-argument constructor, leaving every field at its
     * default when its key is absent.
     */
    public SimpleUserInfo() {
    }

    /**
     * Passes the nickname to the BaseUserInfo constructor; every field declared in this class
     * stays at its default.
     */
    public SimpleUserInfo(String nickName) {
        super(nickName);
    }

    public String getNickname_blob() {
        return nickname_blob;
    }

    public void setNickname_blob(String nickname_blob) {
        this.nickname_blob = nickname_blob;
    }

    public String getChangbauserid() {
        return changbauserid;
    }

    public void setChangbauserid(String changbauserid) {
        this.changbauserid = changbauserid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public int getIsshowemptyangellist() {
        return isshowemptyangellist;
    }

    public void setIsshowemptyangellist(int isshowemptyangellist) {
        this.isshowemptyangellist = isshowemptyangellist;
    }

    public int getRealname() {
        return realname;
    }

    public void setRealname(int realname) {
        this.realname = realname;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public long getPopular() {
        return popular;
    }

    public void setPopular(long popular) {
        this.popular = popular;
    }

    public List<HeadPhoto> getContributetop3() {
        return contributetop3;
    }

    public void setContributetop3(List<HeadPhoto> contributetop3) {
        this.contributetop3 = contributetop3;
    }

    public List<AnchorGuard> getAngellist() {
        return angellist;
    }

    public void setAngellist(List<AnchorGuard> angellist) {
        this.angellist = angellist;
    }

    public int getIscanbuyangel() {
        return iscanbuyangel;
    }

    public void setIscanbuyangel(int iscanbuyangel) {
        this.iscanbuyangel = iscanbuyangel;
    }

    public Relation getRelation() {
        return relation;
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getPopularCount() {
        return popularCount;
    }

    public int getTotalpoint() {
        return totalpoint;
    }

    public void setTotalpoint(int totalpoint) {
        this.totalpoint = totalpoint;
    }

    public void setPopularCount(long popularCount) {
        this.popularCount = popularCount;
    }

    @Override
    public String toString() {
        // Prints selected fields plus the inherited userId, nickName, headPhoto and gender; level,
        // userlevel, popularCount, totalpoint, changbauserid and nickname_blob are left out. Lists
        // are printed through their own toString.
        return "SimpleUserInfo{" +
                "isfollow=" + isfollow +
                ", popular=" + popular +
                ", realname=" + realname +
                ", truename='" + truename + '\'' +
                ", contributetop3=" + contributetop3 +
                ", angellist=" + angellist +
                ", iscanbuyangel=" + iscanbuyangel +
                ", isshowemptyangellist=" + isshowemptyangellist +
                ", videoid='" + videoid + '\'' +
                ", relation=" + relation +
                ", url='" + url + '\'' +
                ", status=" + status +
                ", userId=" + userId +
                ", nickName='" + nickName + '\'' +
                ", headPhoto='" + headPhoto + '\'' +
                ", gender=" + gender +
                '}';
    }

    /**
     * Source-retained, so it only lets lint check ints marked with it; the semicolon after the
     * body is an empty declaration with no effect.
     */
    @IntDef({STATUS_NONE, STATUS_LIVE, STATUS_RECORD, STATUS_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserStatus{};

}
