/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.base;

public final class AudioCodecParameters {
    public final MediaCodecs.AudioCodec name;
    public final int channelNum;
    public final int sampleRate;

    public AudioCodecParameters(MediaCodecs.AudioCodec name, int channelNum, int sampleRate) {
        this.name = name;
        this.channelNum = channelNum;
        this.sampleRate = sampleRate;
    }
}
