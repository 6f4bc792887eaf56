/*
 * Serializable data holder for one player's details in a PK match: mostly string fields, two
 * nested level objects and two int counters. Each is exposed through a plain getter and setter
 * with no validation or conversion. Nothing is derived or cached, so every getter returns exactly
 * what was last stored. Unset object fields stay null and unset ints stay 0.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class PKUserInfo implements Serializable {

    private String nickname_blob;
    private String headphoto;
    private String anchorexp;
    private String userexp;
    private String nickname;
    /**
     * Kept as text even though it holds a score, so any arithmetic on it needs parsing in calling
     * code, which must also cope with null or non-numeric text.
     */
    private String score;
    private String sessionid;
    /**
     * The two level objects have different types, LevelInfo here and BaseLevel for pklevelinfo;
     * neither is created by this class, so both start null.
     */
    private LevelInfo levelInfo;
    private BaseLevel pklevelinfo;
    private int pkwinstreak;
    private int userid;

    public String getNickname_blob() {
        return nickname_blob;
    }

    public void setNickname_blob(String nickname_blob) {
        this.nickname_blob = nickname_blob;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public String getAnchorexp() {
        return anchorexp;
    }

    public void setAnchorexp(String anchorexp) {
        this.anchorexp = anchorexp;
    }

    public String getUserexp() {
        return userexp;
    }

    public void setUserexp(String userexp) {
        this.userexp = userexp;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    public void setLevelInfo(LevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public BaseLevel getPklevelinfo() {
        return pklevelinfo;
    }

    public void setPklevelinfo(BaseLevel pklevelinfo) {
        this.pklevelinfo = pklevelinfo;
    }

    public int getPkwinstreak() {
        return pkwinstreak;
    }

    public void setPkwinstreak(int pkwinstreak) {
        this.pkwinstreak = pkwinstreak;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
