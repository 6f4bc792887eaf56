// Stand-in for com.tortavio.songstudio.recording.video.VideoRecordingStudio of the maker's A/V engine: the base of
// the recording studios. It holds the state callback through which a studio reports the publishing lifecycle.
package com.tortavio.songstudio.recording.video;

import com.tortavio.songstudio.recording.exception.StartRecordingException;

public abstract class VideoRecordingStudio {

    /** Publishing lifecycle, reported on the main thread. */
    public interface RecordingStudioStateCallback {
        void onConnectRTMPServerSuccessed();

        void onConnectRTMPServerFailed();

        void onStartRecordingException(StartRecordingException e);

        void onPublishTimeOut(int errorCode);

        void sendFirstFrameSuccessCallback();

        /** Level -1 asks for a restart, 1 and 2 for lower quality, 0 for the normal one. */
        void adaptiveVideoQuality(int qualityLevel);

        /** Bandwidth in kbps measured by the sender; negative means the sender stalled. */
        void hotAdaptiveVideoQuality(int maxBitrate, int minBitrate, int frameRate);

        void statisticsBitrateCallback(int videoKbps, int audioKbps);

        void statisticsCallback(long time, int fps, int sps, float overallCPURate, float overallMEMRate,
                                float netIntensity, String des);

        void beginStop();

        void stoppedSuccess();
    }
}
