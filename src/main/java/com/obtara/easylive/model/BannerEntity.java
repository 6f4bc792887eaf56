package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * A top banner of the hot page: img is the picture, url the scheme or link opened on a click.
 */
public class BannerEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String img;
    private String url;

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
