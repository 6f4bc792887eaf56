package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * A tab of a rank page: its name, the rank type it loads, and whether it is shown first.
 * defaultshow arrives as an int, and only 1 reads as true.
 */
public class RanklistSubtitle implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private int type;
    private int defaultshow;

    public boolean isDefaultShow() {
        return defaultshow == 1;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
