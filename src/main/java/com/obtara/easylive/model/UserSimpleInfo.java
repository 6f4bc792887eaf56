/*
 * Holds a user's nickname, head photo, user id and nickname_blob as strings that Gson fills from
 * JSON keys of the same names.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSimpleInfo implements Serializable {
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("headphoto")
    private String headphoto;
    /**
     * The id is kept as text, so leading zeros and non-digit characters pass through unchanged.
     */
    @SerializedName("userid")
    private String userid;
    /**
     * Stored separately from nickname, and nothing here converts one into the other.
     */
    @SerializedName("nickname_blob")
    private String nickname_blob;

    public UserSimpleInfo() {
    }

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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
