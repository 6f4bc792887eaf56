// Stand-in for com.tortavio.songstudio.audioeffect.AudioEffectStyleEnum, the voice effect styles of the maker's
// A/V engine. The ids are the values the app stores in its preferences ("live_publish_audio_effect").
package com.tortavio.songstudio.audioeffect;

public enum AudioEffectStyleEnum {
    ORIGINAL(0, "原声"),
    POPULAR(1, "流行"),
    ROCK(2, "摇滚"),
    RNB(3, "R&B"),
    DANCE(4, "舞曲"),
    NEW_CENT(5, "新世纪"),
    AUTO_TUNE(6, "电音"),
    GRAMOPHONE(7, "留声机"),
    DOUBLEYOU(8, "迷幻"),
    LIVE_MAGIC(9, "魔幻");

    private final int id;
    private final String name;

    AudioEffectStyleEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Unknown ids give ORIGINAL. */
    public static AudioEffectStyleEnum getEnum(int id) {
        for (AudioEffectStyleEnum style : values()) {
            if (style.id == id) {
                return style;
            }
        }
        return ORIGINAL;
    }
}
