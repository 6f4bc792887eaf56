/*
 * Bundles the strings used when sharing a page, song or live room. Gson fills each public field
 * from the JSON key in its annotation and leaves absent keys null.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WebShareEntity implements Serializable {

    // 分享图标，路径地址
    @SerializedName("icon")
    public String icon;

    // 分享标题
    @SerializedName("cbItemIcon")
    public String cbItemIcon;

    // 分享内容
    @SerializedName("content")
    public String content;

    // 会场图标
    @SerializedName("pic")
    public String pic;

    // 歌曲分享
    @SerializedName("shorturl")
    public String shorturl;

    // 直播房间分享
    @SerializedName("shorturl2")
    public String shorturl2;
}
