/*
 * Checked exception with a fixed message saying no suitable audio configuration was found.
 */
package com.tortavio.songstudio.recording.exception;

/**
 * 配置音频
 *
 */
public class AudioConfigurationException extends RecordingStudioException {

    private static final long serialVersionUID = 491222852782937903L;

    public AudioConfigurationException() {
        super("没有找到合适的音频配置");
    }

}
