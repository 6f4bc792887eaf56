/*
 * Extends BaseUserInfo with one extra string, cbuserid, which Gson fills from the JSON key of the
 * same name.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TortavioUserInfo extends BaseUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("cbuserid")
    private String cbuserid;

    public String getCbuserid() {
        return cbuserid;
    }

    public void setCbuserid(String cbuserid) {
        this.cbuserid = cbuserid;
    }
}
