/*
 * Serializable message with a subtype, display texts, a URL, a level and a user id, all in public
 * fields.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PunishMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public final static String WARNING = "warning";
    public final static String FORBIDDEN = "forbidden";

    public String subtype;

    public String text;
    public String button;
    public String url;

    /**
     * The annotation names the same key as the field, so the JSON member name is unchanged.
     */
    @SerializedName("angellevel")
    public int angellevel;

    public int userid;
}
