package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * Server settings for screen-recorded share videos: bitrate in kbps, frame rate, and the shortest
 * and longest recording in seconds. enablerecord arrives as an int, and only 1 reads as true.
 */
public class ShareVideoConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private int enablerecord;
    private int bitrate;
    private int fps;
    private int min;
    private int max;

    public boolean isEnabledRecord() {
        return enablerecord == 1;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFps() {
        return fps;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
