/*
 * Gift message that also carries a drawing: nested float lists read from the JSON coordinate field
 * and an aspectratio value, both mapped by Gson.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EasyLiveMessageDrawGift extends EasyLiveMessageGift {

    public static final int SHOW_TYPE_DRAW_GFIT = 1006;

    @SerializedName("coordinate")
    public ArrayList<ArrayList<Float>> coordinate;

    @SerializedName("aspectratio")
    public float aspectratio;
}
