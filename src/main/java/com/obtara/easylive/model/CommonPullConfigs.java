/*
 * Serializable playback settings held as plain fields with getters and setters, none of which
 * validate or convert values.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class CommonPullConfigs implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The two buffer durations are strings, so a caller must parse them into numbers itself; a
     * null or non-numeric value reaches the caller unchanged.
     */
    private String min_buffer_duration; //最小缓冲时长
    private String max_buffer_duration; //最大缓冲时长
    /**
     * The int flags default to 0 when unset, so an absent value cannot be told apart from an
     * explicit 0.
     */
    private int fpsProbeSizeConfiged;
    private int probe_size; //探测大小
    private int enablehardcode; //是否开启硬解
    /**
     * This list is null until set; the getter returns the stored list itself, so changes made
     * through it affect this object.
     */
    private List<Integer> max_analyze_duration_base; //最大分析时长

    public int getFpsProbeSizeConfiged() {
        return fpsProbeSizeConfiged;
    }

    public void setFpsProbeSizeConfiged(int fpsProbeSizeConfiged) {
        this.fpsProbeSizeConfiged = fpsProbeSizeConfiged;
    }

    public String getMin_buffer_duration() {
        return min_buffer_duration;
    }

    public void setMin_buffer_duration(String min_buffer_duration) {
        this.min_buffer_duration = min_buffer_duration;
    }

    public String getMax_buffer_duration() {
        return max_buffer_duration;
    }

    public void setMax_buffer_duration(String max_buffer_duration) {
        this.max_buffer_duration = max_buffer_duration;
    }

    public int getProbe_size() {
        return probe_size;
    }

    public void setProbe_size(int probe_size) {
        this.probe_size = probe_size;
    }

    public int getEnablehardcode() {
        return enablehardcode;
    }

    public void setEnablehardcode(int enablehardcode) {
        this.enablehardcode = enablehardcode;
    }

    public List<Integer> getMax_analyze_duration_base() {
        return max_analyze_duration_base;
    }

    public void setMax_analyze_duration_base(List<Integer> max_analyze_duration_base) {
        this.max_analyze_duration_base = max_analyze_duration_base;
    }
}
