package com.obtara.easylive.model.shortvideo;

import java.io.Serializable;

/**
 * One watched short video, reported in batches as JSON. watchtime is in seconds; finished is 1
 * when the video was watched to the end.
 */
public class ReportShortVideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String videoid;
    private String userid;
    private String anchorid;
    private long watchtime;
    private int finished;

    public ReportShortVideoInfo() {
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setAnchorid(String anchorid) {
        this.anchorid = anchorid;
    }

    public void setWatchtime(long watchtime) {
        this.watchtime = watchtime;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }
}
