/*
 * Declares, as interface constants, the fixed list of voice effect styles offered and their
 * Chinese display labels. Both arrays hold nine entries in the same order, so a style added to one
 * needs a label at the same place in the other.
 */
package com.obtara.easylive.model.live;

import com.tortavio.songstudio.audioeffect.AudioEffectStyleEnum;

public interface AudioEffectOptions {
    AudioEffectStyleEnum[] EFFECT_STYLES = {
            AudioEffectStyleEnum.ORIGINAL,
            AudioEffectStyleEnum.POPULAR,
            AudioEffectStyleEnum.ROCK,
            AudioEffectStyleEnum.RNB,
            AudioEffectStyleEnum.DANCE,
            AudioEffectStyleEnum.NEW_CENT,
            AudioEffectStyleEnum.AUTO_TUNE,
            AudioEffectStyleEnum.GRAMOPHONE,
            AudioEffectStyleEnum.DOUBLEYOU
    };

    String[] EFFECT_NAMES = {
            "原声",
            "流行",
            "摇滚",
            "R&B",
            "舞曲",
            "新世纪",
            "电音",
            "留声机",
            "迷幻"
    };
}
