package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * One member of a fans club rank. levelinfo is the member's fans club level.
 */
public class FansGroupUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userid;
    private String nickname;
    private String headphoto;
    private int gender;
    private int sessionid;
    private long value;
    private BaseLevel levelinfo;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public int getGender() {
        return gender;
    }

    public int getSessionid() {
        return sessionid;
    }

    public long getValue() {
        return value;
    }

    public BaseLevel getLevelinfo() {
        return levelinfo;
    }
}
