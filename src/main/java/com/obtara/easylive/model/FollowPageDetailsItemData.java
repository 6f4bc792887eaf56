package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

/**
 * One section of the follow page: a title, the rooms, and the text shown when there are none.
 */
public class FollowPageDetailsItemData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String contentText;
    private List<SessionInfo> list;

    public FollowPageDetailsItemData() {
    }

    public List<SessionInfo> getList() {
        return list;
    }

    public void setList(List<SessionInfo> list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }
}
