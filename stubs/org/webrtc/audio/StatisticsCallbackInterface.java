/*
 * Stand-in for the org.webrtc classes of the Open WebRTC Toolkit build the app uses, which no
 * registry here serves: only the members the app calls, and no real media.
 */
package org.webrtc.audio;

public interface StatisticsCallbackInterface {
    void onAudioStatisticsCallback(String json);

    void onVideoStatisticsCallback(String json);
}
