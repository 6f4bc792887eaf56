/*
 * Stand-in for the org.webrtc classes of the Open WebRTC Toolkit build the app uses, which no
 * registry here serves: only the members the app calls, and no real media.
 */
package org.webrtc.audio;

/** A customised audio input: the engine pulls 10 ms of PCM from it at a time. */
public interface AudioFrameGeneratorInterface {
    /** Fills audio_data with bytes_per_10_ms bytes; returns the bytes written. */
    int GenerateFramesForNext10Ms(byte[] audio_data, long bytes_per_10_ms);

    int GetSampleRate();

    int GetChannelNumber();
}
