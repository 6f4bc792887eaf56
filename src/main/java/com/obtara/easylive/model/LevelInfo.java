/*
 * Holds a user's three levels as BaseLevel entries, which Gson maps from the JSON keys userlevel,
 * anchorlevel and pklevel. The constructor fills only the user and anchor levels, so pklevel stays
 * null until a setter or deserialization supplies it.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LevelInfo implements Serializable {
    private static final long serialVersionUID = -2064637465950615778L;

    @SerializedName("userlevel")
    private BaseLevel userlevel;

    @SerializedName("anchorlevel")
    private BaseLevel anchorlevel;

    /**
     * The constructor never sets this, so readers such as PKFriend.getPKLevel must null-check it
     * and fall back to 0.
     */
    @SerializedName("pklevel")
    private BaseLevel pklevel;


    public LevelInfo(BaseLevel userlevel, BaseLevel anchorlevel) {
        this.userlevel = userlevel;
        this.anchorlevel = anchorlevel;
    }

    public BaseLevel getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(BaseLevel userlevel) {
        this.userlevel = userlevel;
    }

    public BaseLevel getAnchorlevel() {
        return anchorlevel;
    }

    public void setAnchorlevel(BaseLevel anchorlevel) {
        this.anchorlevel = anchorlevel;
    }

    public BaseLevel getPklevel() {
        return pklevel;
    }

    public void setPklevel(BaseLevel pklevel) {
        this.pklevel = pklevel;
    }
}
