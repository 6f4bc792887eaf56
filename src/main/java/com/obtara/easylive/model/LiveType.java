/*
 * Models a live-stream category as a numeric id and a display name, plus a description, a list of
 * head-photo strings and a selection flag. The constructor sets only the id and name. The
 * description and photo list start null, and isClicked starts false until their setters run.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description。主播开启直播时选择的直播类型，非轮播多窗格直播间，直播类型就是个数字+名字
 */
public class LiveType implements Serializable {

    private static final long serialVersionUID = 1L;

    private int liveTypecid;
    private String content;//名字
    private String liveTypedesc;
    /**
     * This may be null until it is set, so callers must check it before iterating.
     */
    private List<String> liveTypeheadphotolist;
    /**
     * Defaults to false and changes only through setClicked.
     */
    private boolean isClicked;

    public LiveType(int liveTypecid, String content) {
        this.liveTypecid = liveTypecid;
        this.content = content;
    }

    public int getliveTypecid() {
        return liveTypecid;
    }

    public void setLiveTypecid(int liveTypecid) {
        this.liveTypecid = liveTypecid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getLiveTypeheadphotolist() {
        return liveTypeheadphotolist;
    }

    public void setLiveTypeheadphotolist(List<String> liveTypeheadphotolist) {
        this.liveTypeheadphotolist = liveTypeheadphotolist;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public String getLiveTypedesc() {
        return liveTypedesc;
    }

    public void setLiveTypedesc(String liveTypedesc) {
        this.liveTypedesc = liveTypedesc;
    }
}
