/*
 * Gson-mapped check-in setting: a boolean flag read from JSON key ischeckinenabled and a link
 * string that stays null when absent. The flag's getter is named ischeckinenabled, without a get
 * prefix.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckIn implements Serializable {
    @SerializedName("ischeckinenabled")
    private boolean ischeckinenabled;
    private String link;

    public boolean ischeckinenabled() {
        return ischeckinenabled;
    }

    public void setIscheckinenabled(boolean ischeckinenabled) {
        this.ischeckinenabled = ischeckinenabled;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
