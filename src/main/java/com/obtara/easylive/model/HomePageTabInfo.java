package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * A tab of the home page. tabid picks the page (1 follow, 2 hot, others a category), statname
 * is the name used in statistics and type the category key.
 */
public class HomePageTabInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String statname;
    private int tabid;
    private String type;

    public HomePageTabInfo(String name, String statname, int tabid, String type) {
        this.name = name;
        this.statname = statname;
        this.tabid = tabid;
        this.type = type;
    }

    public int getTabid() {
        return tabid;
    }

    public String getName() {
        return name;
    }

    public String getStatname() {
        return statname;
    }
}
