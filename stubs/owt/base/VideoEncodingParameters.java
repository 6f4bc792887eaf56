/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.base;

public final class VideoEncodingParameters {
    public final MediaCodecs.VideoCodec codec;
    public int maxBitrate;

    public VideoEncodingParameters(MediaCodecs.VideoCodec codec) {
        this.codec = codec;
    }
}
