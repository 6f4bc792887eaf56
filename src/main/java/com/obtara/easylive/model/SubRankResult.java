/*
 * Wraps a list of RanklistSubtitle entries under one subrank field. The list is stored and
 * returned by reference and stays null until set.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class SubRankResult implements Serializable {

    private List<RanklistSubtitle> subrank;

    public SubRankResult() {
    }

    public List<RanklistSubtitle> getSubrank() {
        return subrank;
    }

    public void setSubrank(List<RanklistSubtitle> subrank) {
        this.subrank = subrank;
    }
}
