/*
 * Wraps the RanklistSubtitle list for an official ranking's sub-ranks. The list is null until it
 * is set.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class OfficialRankContentLinkResult implements Serializable {
    private List<RanklistSubtitle> subrank;

    public List<RanklistSubtitle> getSubrank() {
        return subrank;
    }

    public void setSubrank(List<RanklistSubtitle> subrank) {
        this.subrank = subrank;
    }
}
