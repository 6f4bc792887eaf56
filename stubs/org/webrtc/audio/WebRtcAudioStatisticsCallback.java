/*
 * Stand-in for the org.webrtc classes of the Open WebRTC Toolkit build the app uses, which no
 * registry here serves: only the members the app calls, and no real media.
 */
package org.webrtc.audio;

public final class WebRtcAudioStatisticsCallback {
    private static volatile StatisticsCallbackInterface callback;

    private WebRtcAudioStatisticsCallback() {
    }

    public static void setStatisticsCallback(StatisticsCallbackInterface statisticsCallback) {
        callback = statisticsCallback;
    }

    public static StatisticsCallbackInterface getStatisticsCallback() {
        return callback;
    }
}
