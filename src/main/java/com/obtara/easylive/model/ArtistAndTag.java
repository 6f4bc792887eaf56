package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * A singer (artist tag) of the star list. hot is set on the client for the artists of the
 * list's "hot" part, so they get their own section.
 */
public class ArtistAndTag implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String pinyin;
    private boolean hot;

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }
}
