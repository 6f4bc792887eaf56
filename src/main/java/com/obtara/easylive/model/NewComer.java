package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * The newcomer gift of the activity configs. desc is a format text taking the gift count and the
 * gift name. isnewcomer arrives as an int, and only 1 reads as true.
 */
public class NewComer implements Serializable {
    private static final long serialVersionUID = 1L;
    private int isnewcomer;
    private String name;
    private String imgurl;
    private String desc;
    private String giftnum;

    public boolean isnewcomer() {
        return isnewcomer == 1;
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getDesc() {
        return desc;
    }

    public String getGiftnum() {
        return giftnum;
    }
}
