// Stand-in for com.tortavio.songstudio.audioeffect.AudioInfo, the audio description handed to the effect chain of the
// maker's A/V engine: channels, sample rate, buffer limits, volumes, accompaniment pitch and the melody file used
// by auto-tune.
package com.tortavio.songstudio.audioeffect;

public class AudioInfo {

    private int channels;
    private int audioSampleRate;
    private int recordedTimeMills;
    private int accompanyTimeMills;
    private float audioVolume;
    private float accompanyVolume;
    private float accompanyPitch;
    private String melFilePath;
    private int pitchShiftLevel;

    public AudioInfo(int channels, int audioSampleRate, int recordedTimeMills, int accompanyTimeMills,
                     float audioVolume, float accompanyVolume, float accompanyPitch, String melFilePath,
                     int pitchShiftLevel) {
        this.channels = channels;
        this.audioSampleRate = audioSampleRate;
        this.recordedTimeMills = recordedTimeMills;
        this.accompanyTimeMills = accompanyTimeMills;
        this.audioVolume = audioVolume;
        this.accompanyVolume = accompanyVolume;
        this.accompanyPitch = accompanyPitch;
        this.melFilePath = melFilePath;
        this.pitchShiftLevel = pitchShiftLevel;
    }

    public void setMelFilePath(String melFilePath) {
        this.melFilePath = melFilePath;
    }

    public String getMelFilePath() {
        return melFilePath;
    }

    /** ratio is the playback-rate factor (2^(level/12)), level the semitone step. */
    public void setAccomanyPitch(float ratio, int level) {
        this.accompanyPitch = ratio;
        this.pitchShiftLevel = level;
    }

    public float getAccompanyPitch() {
        return accompanyPitch;
    }

    public int getPitchShiftLevel() {
        return pitchShiftLevel;
    }

    public int getChannels() {
        return channels;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getRecordedTimeMills() {
        return recordedTimeMills;
    }

    public int getAccompanyTimeMills() {
        return accompanyTimeMills;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public float getAccompanyVolume() {
        return accompanyVolume;
    }
}
