// Stand-in for com.tortavio.songstudio.recording.video.AudioStopCallback of the maker's A/V engine: told when a part
// of the audio chain (recorder, then processor) has stopped.
package com.tortavio.songstudio.recording.video;

public interface AudioStopCallback {
    void onStop();
}
