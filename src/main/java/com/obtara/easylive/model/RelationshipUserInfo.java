/*
 * Extends SimpleUserInfo with relationship ranking fields: a level name, a score, a relationship
 * level and a rank as strings, plus rs_level as an int. The getters and setters pass values
 * through unchanged.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class RelationshipUserInfo extends SimpleUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String levelname;


    private String score;

    /**
     * This string level and the int rs_level below are held in different types and are not kept in
     * step by this class, so either can be set without the other.
     */
    private String relationshiplevel;

    private String rs_rank;
    private int rs_level;


    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRelationshiplevel() {
        return relationshiplevel;
    }

    public void setRelationshiplevel(String relationshiplevel) {
        this.relationshiplevel = relationshiplevel;
    }

    public String getRs_rank() {
        return rs_rank;
    }

    public void setRs_rank(String rs_rank) {
        this.rs_rank = rs_rank;
    }

    public int getRs_level() {
        return rs_level;
    }

    public void setRs_level(int rs_level) {
        this.rs_level = rs_level;
    }
}
