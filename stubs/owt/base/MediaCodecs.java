/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.base;

public final class MediaCodecs {
    private MediaCodecs() {
    }

    public enum AudioCodec {
        PCMU("PCMU"), PCMA("PCMA"), OPUS("opus"), G722("G722"), ISAC("ISAC"), ILBC("ILBC"), AAC("AAC"), AC3("AC3");

        public final String name;

        AudioCodec(String name) {
            this.name = name;
        }
    }

    public enum VideoCodec {
        VP8("VP8"), VP9("VP9"), H264("H264"), H265("H265");

        public final String name;

        VideoCodec(String name) {
            this.name = name;
        }
    }
}
