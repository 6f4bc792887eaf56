/*
 * Gson-mapped room record whose four public fields fill from the JSON keys of the same names;
 * userid and publishtime are kept as strings.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AudioLiveRoomInfo implements Serializable {
    @SerializedName("needcheck")
    public int needcheck;
    @SerializedName("introduce")
    public String introduce;
    @SerializedName("publishtime")
    public String publishtime;
    @SerializedName("userid")
    public String userid;
}
