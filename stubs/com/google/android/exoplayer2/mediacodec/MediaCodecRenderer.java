/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), which no registry here serves:
 * only the members the app calls, and no real media decoding.
 */
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;

        public DecoderInitializationException(String message, Throwable cause, String mimeType,
                                              boolean secureDecoderRequired, String decoderName) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
