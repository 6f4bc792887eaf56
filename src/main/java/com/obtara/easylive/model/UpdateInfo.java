/*
 * Describes an available update as read from JSON, where Gson maps each key to a field through
 * @SerializedName. There are only getters, so values arrive through deserialization, and fields
 * whose keys are absent stay null or 0.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Each annotated key equals its field name, which pins the JSON names even if a field is
     * renamed.
     */
    @SerializedName("versioncode")
    private int versioncode;
    @SerializedName("updateinfo")
    private String updateinfo;
    @SerializedName("updatemd5")
    private String updatemd5;
    @SerializedName("updateurl")
    private String updateurl;
    /**
     * mustupdate is a string rather than a boolean, so callers must compare its text.
     */
    @SerializedName("mustupdate")
    private String mustupdate;
    @SerializedName("patchurl")
    private String patchurl;
    @SerializedName("patchmd5")
    private String patchmd5;

    public UpdateInfo() {
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getMustupdate() {
        return mustupdate;
    }

    public String getUpdateinfo() {
        return updateinfo;
    }

    public String getUpdateurl() {
        return updateurl;
    }

    public String getUpdatemd5() {
        return updatemd5;
    }

    public String getPatchurl() {
        return patchurl;
    }

    public String getPatchmd5() {
        return patchmd5;
    }
}
