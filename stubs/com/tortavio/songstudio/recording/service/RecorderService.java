// Stand-in for com.tortavio.songstudio.recording.service.RecorderService of the maker's A/V engine: a microphone
// recorder that delivers 16-bit PCM.
package com.tortavio.songstudio.recording.service;

import com.tortavio.songstudio.recording.exception.AudioConfigurationException;
import com.tortavio.songstudio.recording.exception.StartRecordingException;
import com.tortavio.songstudio.recording.video.AudioStopCallback;

public interface RecorderService {

    /** Picks sample rate and buffer size; throws when the device offers no usable configuration. */
    void initMetaData() throws AudioConfigurationException;

    void start() throws StartRecordingException;

    /** Stops recording; callback (may be null) is told once stopped. */
    void stop(AudioStopCallback callback);

    /** Reads up to buffer.length samples; returns the number read, or a negative value on error. */
    int readSamples(short[] buffer);

    int getSampleRate();

    int getBufferSizeInShorts();

    boolean isRecording();

    void setEarphoneVolume(float volumeLevel);

    void headset(boolean ismic);
}
