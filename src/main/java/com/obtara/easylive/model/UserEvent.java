/*
 * Groups per-user counts of comments, likes, received gifts, bag gifts and notices with a list of
 * NoticeBigType entries. Counters default to 0 and the list to null until the setters or
 * deserialization fill them.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class UserEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private int commentnum;
    private int likenum;
    private int receivegiftnum;
    private int baggiftnum;
    /**
     * noticenum is stored apart from noticemap, and nothing here keeps the count equal to the list
     * size.
     */
    private int noticenum;
    /**
     * Despite its name this is a List, null until set, so callers should check it before
     * iterating.
     */
    private List<NoticeBigType> noticemap;

    public UserEvent() {
    }

    public int getNoticenum() {
        return noticenum;
    }

    public void setNoticenum(int noticenum) {
        this.noticenum = noticenum;
    }

    public int getBaggiftnum() {
        return baggiftnum;
    }

    public void setBaggiftnum(int baggiftnum) {
        this.baggiftnum = baggiftnum;
    }

    public List<NoticeBigType> getNoticemap() {
        return noticemap;
    }

    public void setNoticemap(List<NoticeBigType> noticemap) {
        this.noticemap = noticemap;
    }

    public int getLikenum() {
        return likenum;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public int getReceivegiftnum() {
        return receivegiftnum;
    }

    public void setReceivegiftnum(int receivegiftnum) {
        this.receivegiftnum = receivegiftnum;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }
}
