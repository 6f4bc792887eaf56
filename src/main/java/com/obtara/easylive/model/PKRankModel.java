/*
 * Holds one PK ranking result: season info, the ranked entries, and the caller's own rank. rank
 * starts as an empty ArrayList, so it can be iterated without a null check until setRank or
 * deserialization replaces it. seasoninfo starts null.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PKRankModel implements Serializable {
    private PKSeasonInfo seasoninfo;
    private List<PKRankInfo> rank = new ArrayList<>();
    /**
     * Defaults to 0 when it is not supplied.
     */
    private int selfrank;

    public PKSeasonInfo getSeasoninfo() {
        return seasoninfo;
    }

    public void setSeasoninfo(PKSeasonInfo seasoninfo) {
        this.seasoninfo = seasoninfo;
    }

    public List<PKRankInfo> getRank() {
        return rank;
    }

    public void setRank(List<PKRankInfo> rank) {
        this.rank = rank;
    }

    public int getSelfrank() {
        return selfrank;
    }

    public void setSelfrank(int selfrank) {
        this.selfrank = selfrank;
    }
}
