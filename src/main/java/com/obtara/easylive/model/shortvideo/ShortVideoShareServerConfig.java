package com.obtara.easylive.model.shortvideo;

import java.io.Serializable;

/**
 * What to share for a short video: title, text, link, and the icon of the partner app item.
 */
public class ShortVideoShareServerConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String desc;
    private String url;
    private String cbItemIcon;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getCbItemIcon() {
        return cbItemIcon;
    }
}
