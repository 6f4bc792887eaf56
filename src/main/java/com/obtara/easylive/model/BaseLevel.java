/*
 * Gson-mapped level record: a level number, three experience values and a title, each filled from
 * the JSON key given in its SerializedName. The experience values are long, so large totals fit
 * without int overflow. Nothing here relates them to each other or checks their order; the class
 * only stores and returns what it was given.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseLevel implements Serializable {
    @SerializedName("level")
    private int level;
    @SerializedName("nextlevelexp")
    private long nextlevelexp;
    @SerializedName("curlevelexp")
    private long curlevelexp;
    @SerializedName("experience")
    private long experience;
    @SerializedName("title")
    private String title;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getNextlevelexp() {
        return nextlevelexp;
    }

    public void setNextlevelexp(long nextlevelexp) {
        this.nextlevelexp = nextlevelexp;
    }

    public long getCurlevelexp() {
        return curlevelexp;
    }

    public void setCurlevelexp(long curlevelexp) {
        this.curlevelexp = curlevelexp;
    }

    public long getExperience() {
        return experience;
    }

    public void setExperience(long experience) {
        this.experience = experience;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
