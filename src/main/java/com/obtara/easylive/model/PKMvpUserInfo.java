package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * The best supporter of a PK.
 */
public class PKMvpUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int userid;
    private String nickname_blob;
    private String headphoto;

    public int getUserid() {
        return userid;
    }

    public String getNickname_blob() {
        return nickname_blob;
    }

    public String getHeadphoto() {
        return headphoto;
    }
}
