package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * What an opened treasure box gave: its name and picture.
 */
public class OpenTreasureBoxSuccResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String imageurl;

    public String getImageurl() {
        return imageurl;
    }

    public String getName() {
        return name;
    }
}
