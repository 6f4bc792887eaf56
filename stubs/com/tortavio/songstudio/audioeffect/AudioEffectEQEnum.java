// Stand-in for com.tortavio.songstudio.audioeffect.AudioEffectEQEnum, the equaliser presets of the maker's A/V engine.
package com.tortavio.songstudio.audioeffect;

public enum AudioEffectEQEnum {
    STANDARD(0),
    BASS(1),
    TREBLE(2);

    private final int id;

    AudioEffectEQEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
