/*
 * Describes one topic by an id and text content, with an optional list of head photos, an optional
 * description and a clicked flag. Only the id and content are required at construction.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;
    private int topicid;
    private String content;
    private List<String> headphotolist;

    /**
     * Starts false, and the accessors are named isClicked and setClicked rather than following the
     * field name.
     */
    private boolean isClicked;
    private String desc;

    public Topic(int topicid, String content) {
        this.topicid = topicid;
        this.content = content;
    }

    public int getTopicid() {
        return topicid;
    }

    public void setTopicid(int topicid) {
        this.topicid = topicid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this topic, and it is
     * null until set.
     */
    public List<String> getHeadphotolist() {
        return headphotolist;
    }

    public void setHeadphotolist(List<String> headphotolist) {
        this.headphotolist = headphotolist;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }
}
