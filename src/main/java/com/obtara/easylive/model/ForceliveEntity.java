package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * The activity promoted on the live prepare page: id counts the anchor's takes, desc is the text
 * and url the page opened on a click.
 */
public class ForceliveEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String desc;
    private String url;

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
