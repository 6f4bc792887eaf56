package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * An official rank entry of the hot page. schema is opened with the type appended.
 */
public class OfficialRankContent implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String cover;
    private String schema;
    private String type;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getSchema() {
        return schema;
    }

    public String getType() {
        return type;
    }
}
