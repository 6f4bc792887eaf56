// Stand-in for com.tortavio.songstudio.audioeffect.AudioEffectParamController, which builds effect settings of the
// maker's A/V engine from a style and an equaliser preset.
package com.tortavio.songstudio.audioeffect;

public class AudioEffectParamController {

    private static final AudioEffectParamController instance = new AudioEffectParamController();

    private AudioEffectParamController() {
    }

    public static AudioEffectParamController getInstance() {
        return instance;
    }

    /** A fresh effect each call, so callers may change its volumes and audio info freely. */
    public AudioEffect extractParam(AudioEffectStyleEnum style, AudioEffectEQEnum eq) {
        return new AudioEffect(style, eq);
    }
}
