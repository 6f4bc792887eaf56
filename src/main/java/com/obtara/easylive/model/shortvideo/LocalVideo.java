package com.obtara.easylive.model.shortvideo;

/**
 * A video found in the device's media store. duration is in milliseconds.
 */
public class LocalVideo {
    private int videoId;
    private int duration;
    private String path;
    private String coverPath;

    public LocalVideo() {
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
