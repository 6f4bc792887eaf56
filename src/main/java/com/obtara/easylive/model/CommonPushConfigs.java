/*
 * Serializable set of publishing settings covering video size, bit rates, adaptive bit-rate
 * tuning, frame rate and audio encoding, all stored as plain fields. Each accessed value has a
 * getter and setter pair that neither validates nor converts, so whatever one caller sets is
 * exactly what later readers see. Ints default to 0 and the codec name to null when never set,
 * which callers must treat as unset rather than as a chosen value.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class CommonPushConfigs implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Stored as an int rather than a boolean, so values other than 0 and 1 pass through unchanged
     * and callers decide how to read them.
     */
    private int enableAutoBalanceBitRate;
    /**
     * Average, maximum and minimum bit rates are kept independently; nothing here checks that min
     * is at most avg and avg at most max, so a caller needing that order must check it.
     */
    private int avgBitRate;
    private int maxBitRate;
    private int minBitRate;
    /**
     * Width and height are separate ints, so a caller forming a size must read both; 0 means never
     * set.
     */
    private int videoWidth;
    private int videoHeight;
    private int adaptive_bitrate_window_size_inSecs;
    private int adaptive_bitrate_encoder_reconfig_interval;
    private int adaptive_bitrate_war_cnt_threshold;
    private int disable_auto_contrast;
    private int frame_rate;
    /**
     * Audio values follow the same rules: channel count and bit rate default to 0 and the codec
     * name to null.
     */
    private int audio_channels;
    private int audio_bit_rate;
    private String audio_codec_name;
    private int pkvideoWidth;
    private int pkvideoHeight;

    public int getEnableAutoBalanceBitRate() {
        return enableAutoBalanceBitRate;
    }

    public void setEnableAutoBalanceBitRate(int enableAutoBalanceBitRate) {
        this.enableAutoBalanceBitRate = enableAutoBalanceBitRate;
    }

    public int getAvgBitRate() {
        return avgBitRate;
    }

    public void setAvgBitRate(int avgBitRate) {
        this.avgBitRate = avgBitRate;
    }

    public int getMaxBitRate() {
        return maxBitRate;
    }

    public void setMaxBitRate(int maxBitRate) {
        this.maxBitRate = maxBitRate;
    }

    public int getMinBitRate() {
        return minBitRate;
    }

    public void setMinBitRate(int minBitRate) {
        this.minBitRate = minBitRate;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getAdaptive_bitrate_window_size_inSecs() {
        return adaptive_bitrate_window_size_inSecs;
    }

    public void setAdaptive_bitrate_window_size_inSecs(int adaptive_bitrate_window_size_inSecs) {
        this.adaptive_bitrate_window_size_inSecs = adaptive_bitrate_window_size_inSecs;
    }

    public int getAdaptive_bitrate_encoder_reconfig_interval() {
        return adaptive_bitrate_encoder_reconfig_interval;
    }

    public void setAdaptive_bitrate_encoder_reconfig_interval(int adaptive_bitrate_encoder_reconfig_interval) {
        this.adaptive_bitrate_encoder_reconfig_interval = adaptive_bitrate_encoder_reconfig_interval;
    }

    public int getAdaptive_bitrate_war_cnt_threshold() {
        return adaptive_bitrate_war_cnt_threshold;
    }

    public void setAdaptive_bitrate_war_cnt_threshold(int adaptive_bitrate_war_cnt_threshold) {
        this.adaptive_bitrate_war_cnt_threshold = adaptive_bitrate_war_cnt_threshold;
    }

    public int getDisable_auto_contrast() {
        return disable_auto_contrast;
    }

    public void setDisable_auto_contrast(int disable_auto_contrast) {
        this.disable_auto_contrast = disable_auto_contrast;
    }

    public int getFrame_rate() {
        return frame_rate;
    }

    public void setFrame_rate(int frame_rate) {
        this.frame_rate = frame_rate;
    }

    public int getAudio_bit_rate() {
        return audio_bit_rate;
    }

    public void setAudio_bit_rate(int audio_bit_rate) {
        this.audio_bit_rate = audio_bit_rate;
    }

    public int getAudio_channels() {
        return audio_channels;
    }

    public void setAudio_channels(int audio_channels) {
        this.audio_channels = audio_channels;
    }

    public String getAudio_codec_name() {
        return audio_codec_name;
    }

    public void setAudio_codec_name(String audio_codec_name) {
        this.audio_codec_name = audio_codec_name;
    }
}
