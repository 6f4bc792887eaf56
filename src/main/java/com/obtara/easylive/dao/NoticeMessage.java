package com.obtara.easylive.dao;

import com.google.gson.annotations.SerializedName;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * One notice or private message of the user, as the server's notice list (getusernotice) sends it
 * and as it is kept in the local table NOTICE_MESSAGE.
 * typeid is the group the message belongs to: the server's "bigtypeid" (2..10 the system notice
 * groups, above 10 the user id of a private-chat contact). NoticeMessageManager counts, lists and
 * deletes by it. readstatus (0 unread, 1 read) and senderid are local only.
 */
@Entity
public class NoticeMessage implements Serializable {
    private static final long serialVersionUID = 4870432295843720195L;

    @Id(autoincrement = true)
    private Long id;
    private long noticeid;
    private int userid;
    @SerializedName("bigtypeid")
    private int typeid;
    private String title;
    private String icon;
    private String content;
    private String clickurl;
    private String extra;
    private String img;
    private long addtime;
    private int readstatus;
    private String senderid;

    @Generated
    public NoticeMessage(Long id, long noticeid, int userid, int typeid, String title, String icon,
            String content, String clickurl, String extra, String img, long addtime, int readstatus,
            String senderid) {
        this.id = id;
        this.noticeid = noticeid;
        this.userid = userid;
        this.typeid = typeid;
        this.title = title;
        this.icon = icon;
        this.content = content;
        this.clickurl = clickurl;
        this.extra = extra;
        this.img = img;
        this.addtime = addtime;
        this.readstatus = readstatus;
        this.senderid = senderid;
    }

    @Generated
    public NoticeMessage() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getNoticeid() {
        return this.noticeid;
    }

    public void setNoticeid(long noticeid) {
        this.noticeid = noticeid;
    }

    public int getUserid() {
        return this.userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getTypeid() {
        return this.typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClickurl() {
        return this.clickurl;
    }

    public void setClickurl(String clickurl) {
        this.clickurl = clickurl;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getImg() {
        return this.img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /** Seconds since the epoch. */
    public long getAddtime() {
        return this.addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public int getReadstatus() {
        return this.readstatus;
    }

    public void setReadstatus(int readstatus) {
        this.readstatus = readstatus;
    }

    public String getSenderid() {
        return this.senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    /** The group under the server's name: the same value as {@link #getTypeid()}. */
    public int getBigtypeid() {
        return this.typeid;
    }
}
