/*
 * Gson-mapped activity settings: two integer flags read from the JSON keys named in their
 * annotations, plus four nested config objects reached through getters and setters.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityConfigs implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("enableteenmode")
    public int enableteenmode;
    @SerializedName("isteenmodeenabled")
    public int isteenmodeenabled;

    /**
     * True only when the raw value is exactly 1; 0, 2 or any other number reads as false.
     */
    public boolean enableteenmode(){
        return enableteenmode == 1;
    }
    public boolean isteenmodeenabled(){
        return isteenmodeenabled == 1;
    }

    /**
     * These have no SerializedName, so Gson matches them by field name, e.g. JSON key checkin
     * fills checkin; a missing key leaves the field null, so these getters may return null.
     */
    private CheckIn checkin;
    private NewComer newcomer;
    private Follow follow;
    private ForceliveEntity forcelive;

    public CheckIn getCheckin() {
        return checkin;
    }

    public void setCheckin(CheckIn checkin) {
        this.checkin = checkin;
    }

    public NewComer getNewcomer() {
        return newcomer;
    }

    public void setNewcomer(NewComer newcomer) {
        this.newcomer = newcomer;
    }

    public Follow getFollow() {
        return follow;
    }

    public void setFollow(Follow follow) {
        this.follow = follow;
    }

    public ForceliveEntity getForcelive() {
        return forcelive;
    }

    public void setForcelive(ForceliveEntity forcelive) {
        this.forcelive = forcelive;
    }
}
