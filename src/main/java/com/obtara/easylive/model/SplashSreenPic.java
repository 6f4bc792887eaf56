/*
 * Holds one splash-screen picture entry as four plain strings with getters and setters. Every
 * field is null after the no-argument constructor until a setter or deserialization fills it.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class SplashSreenPic implements Serializable {

    /**
     * An explicit serial version keeps serialized copies readable after compatible field changes,
     * instead of relying on a computed value.
     */
    private static final long serialVersionUID = 1L;

    private String picurl;//图片地址
    private String showtime;//展示时间
    private String rdirecturl;//点击图片后，跳转的相关信息
    /**
     * Kept as raw text like showtime, and nothing here parses or compares it.
     */
    private String endtime;

    public SplashSreenPic() {
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getShowtime() {
        return showtime;
    }

    public void setShowtime(String showtime) {
        this.showtime = showtime;
    }

    public String getRdirecturl() {
        return rdirecturl;
    }

    public void setRdirecturl(String rdirecturl) {
        this.rdirecturl = rdirecturl;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

}
