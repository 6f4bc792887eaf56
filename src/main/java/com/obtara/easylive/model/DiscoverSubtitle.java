/*
 * Describes one rank tab on the discover page: a display name, a ranktype string, a guide text and
 * its list of rank subtitles. The RANK_TYPE constants are the known ranktype values, and
 * isRelationshipRank tests the current ranktype against one of them.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class DiscoverSubtitle implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * String values matched against ranktype; this class itself checks only
     * RANK_TYPE_RELATIONSHIP.
     */
    public static final String RANK_TYPE_ANCHOR_POPULAR = "anchorpopularrank";
    public static final String RANK_TYPE_ANCHOR_POPULAR_NEW = "anchorpopularnewrank";
    public static final String RANK_TYPE_RICK = "rickrank";
    public static final String RANK_TYPE_RICK_ANCHOR = "rickanchorrank";
    public static final String RANK_TYPE_RELATIONSHIP="relationshiprank";

    private String name;
    private String ranktype;
    private String rankGuide;
	private List<RanklistSubtitle> ranklistSubtitleList;
    
    public DiscoverSubtitle() {
	}

    /**
     * Keeps the given list reference as it is, so later changes to that list show up here.
     */
    public DiscoverSubtitle(String name, String ranktype, String rankGuide, List<RanklistSubtitle> ranklistSubtitleList) {
        this.name = name;
        this.ranktype = ranktype;
        this.rankGuide = rankGuide;
        this.ranklistSubtitleList = ranklistSubtitleList;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public String getRanktype() {
        return ranktype;
    }

    public void setRanktype(String ranktype) {
        this.ranktype = ranktype;
    }

	public List<RanklistSubtitle> getRanklistSubtitleList() {
		return ranklistSubtitleList;
	}

	public void setRanklistSubtitleList(List<RanklistSubtitle> ranklistSubtitleList) {
		this.ranklistSubtitleList = ranklistSubtitleList;
	}

    public String getRankGuide() {
        return rankGuide;
    }

    public void setRankGuide(String rankGuide) {
        this.rankGuide = rankGuide;
    }

    public boolean isRelationshipRank(){
       // The constant is on the left, so a null ranktype gives false rather than a
       // NullPointerException.
       return RANK_TYPE_RELATIONSHIP.equals(ranktype);

    }
}
