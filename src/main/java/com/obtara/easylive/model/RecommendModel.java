/*
 * Serializable wrapper around a single list of SessionInfo entries.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendModel implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * Gson fills this package-private list from the JSON key sessioninfos; the field stays null
     * when that key is absent.
     */
    @SerializedName("sessioninfos")
    ArrayList<SessionInfo> mroomInfoList;

    public ArrayList<SessionInfo> getMroomInfoList() {
        return mroomInfoList;
    }

    public void setMroomInfoList(ArrayList<SessionInfo> mroomInfoList) {
        this.mroomInfoList = mroomInfoList;
    }


}
