/*
 * Gson-mapped pair of AnchorGuard lists, filled from the JSON keys offline and online.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AnchorAngelInfo implements Serializable {
    @SerializedName("offline")
    public List<AnchorGuard> offline;
    @SerializedName("online")
    public List<AnchorGuard> online;
}
