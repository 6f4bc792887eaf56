// Stand-in for com.tortavio.songstudio.recording.RecordingImplType, the recorder kinds of the maker's A/V engine.
package com.tortavio.songstudio.recording;

public enum RecordingImplType {
    /** Native OpenSL ES recorder with ear monitoring. */
    NATIVE_OPENSL,
    /** android.media.AudioRecord. */
    ANDROID_PLATFORM
}
