// Stand-in for com.tortavio.songstudio.audioeffect.AudioEffect, one voice effect setting of the maker's A/V engine:
// the style it was made from, the audio description and the voice / accompaniment volumes (0..1).
package com.tortavio.songstudio.audioeffect;

public class AudioEffect {

    private final AudioEffectStyleEnum style;
    private final AudioEffectEQEnum eq;
    private AudioInfo audioInfo;
    private float audioVolume = 0.5f;
    private float accompanyVolume = 0.5f;

    AudioEffect(AudioEffectStyleEnum style, AudioEffectEQEnum eq) {
        this.style = style != null ? style : AudioEffectStyleEnum.ORIGINAL;
        this.eq = eq != null ? eq : AudioEffectEQEnum.STANDARD;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAccompanyVolume(float accompanyVolume) {
        this.accompanyVolume = accompanyVolume;
    }

    public float getAccompanyVolume() {
        return accompanyVolume;
    }

    /** Id of the style (see AudioEffectStyleEnum.getId()). */
    public int getSongStyleId() {
        return style.getId();
    }

    public AudioEffectEQEnum getEq() {
        return eq;
    }
}
