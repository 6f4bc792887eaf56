/*
 * Stand-in for the org.webrtc classes of the Open WebRTC Toolkit build the app uses, which no
 * registry here serves: only the members the app calls, and no real media.
 */
package org.webrtc.audio;

public final class WebRtcUtils {
    private static volatile AudioFrameGeneratorInterface customizedAudioInput;

    private WebRtcUtils() {
    }

    /** The process-wide audio input used instead of the microphone; null for the microphone. */
    public static void setCustomizedAudioInput(AudioFrameGeneratorInterface generator) {
        customizedAudioInput = generator;
    }

    public static AudioFrameGeneratorInterface getCustomizedAudioInput() {
        return customizedAudioInput;
    }
}
