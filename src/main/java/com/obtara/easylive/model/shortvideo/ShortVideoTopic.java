package com.obtara.easylive.model.shortvideo;

import java.io.Serializable;

/**
 * A topic a short video can be published under. mSelected and tagBg are the client's selection
 * state and the tag's background drawable (0 for none).
 */
public class ShortVideoTopic implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private boolean mSelected;
    private int tagBg;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean ismSelected() {
        return mSelected;
    }

    public void setmSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    public int getTagBg() {
        return tagBg;
    }

    public void setTagBg(int tagBg) {
        this.tagBg = tagBg;
    }
}
