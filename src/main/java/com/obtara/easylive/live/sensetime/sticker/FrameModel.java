/*
 * A Gson data holder. Each public field binds through @SerializedName to the JSON key of the same
 * name, so the Java fields can be renamed without changing the parsed format. Implementing
 * Serializable also allows Java serialization.
 */
package com.obtara.easylive.live.sensetime.sticker;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrameModel implements Serializable {
    @SerializedName("durationInSec")
    public int durationInSec;
    @SerializedName("groupId")
    public int groupId;
    @SerializedName("height")
    public int height;
    @SerializedName("id")
    public int id;
    @SerializedName("imageCount")
    public int imageCount;
    @SerializedName("imageIntervalInSec")
    public double imageIntervalInSec;
    @SerializedName("imageName")
    public String imageName;
    @SerializedName("type")
    public int type;
    @SerializedName("width")
    public int width;
}
