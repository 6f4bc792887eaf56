/*
 * Carries share content, namely a title, two URLs, an icon and a description, each read from the
 * same-named JSON key into a public field.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareWord implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    @SerializedName("url2")
    public String url2;

    @SerializedName("cbItemIcon")
    public String cbItemIcon;

    @SerializedName("desc")
    public String desc;

}
