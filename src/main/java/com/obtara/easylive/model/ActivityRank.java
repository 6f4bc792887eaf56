/*
 * Serializable ranking list with a name, a subtitle and a list of SimpleUserInfo entries, all
 * plain fields set and read through getters and setters with no checks, so any of them may be null
 * until set.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class ActivityRank implements Serializable {
    private static final long serialVersionUID = -8538819350535319622L;
    private String name;
    private List<SimpleUserInfo> rank;
    private String subtitle;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SimpleUserInfo> getRank() {
        return rank;
    }

    public void setRank(List<SimpleUserInfo> rank) {
        this.rank = rank;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
