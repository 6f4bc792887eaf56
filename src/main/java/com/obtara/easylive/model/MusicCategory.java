package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * A background music category; type is sent back to fetch its songs.
 */
public class MusicCategory implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
