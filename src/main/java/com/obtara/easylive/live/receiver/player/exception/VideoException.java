/*
 * Checked exception that carries an integer error flag with its message; the flag stays
 * VIDEO_ERROR_UNKNOWN (-1) unless the two-argument constructor supplies one, and getFlag reads it
 * back.
 */
package com.obtara.easylive.live.receiver.player.exception;

public class VideoException extends Exception {
    public static final int VIDEO_ERROR_UNKNOWN = -1;
    public static final int VIDEO_ERROR_NULL_RTMP = 0;
    public static final int VIDEO_ERROR_NULL_RTMP_PATH = 1;
    public static final int VIDEO_ERROR_DECODE_ERROR = 2;

    private int mFlag = VIDEO_ERROR_UNKNOWN;

    public VideoException(String detailMessage) {
        super(detailMessage);
    }

    public VideoException(int flag, String detailMessage) {
        super(detailMessage);
        mFlag = flag;
    }

    public int getFlag() {
        return mFlag;
    }

}
