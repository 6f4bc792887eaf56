/*
 * Serializable holder of sender-side video statistics: bitrates and frame rates are kept as String
 * values, while pixel sizes, frame and drop counts, timings and percentages are int.
 */
package com.obtara.easylive.live.publisher.owt.stat;

import java.io.Serializable;

public class VideoStats implements Serializable {

    /**
     * Bitrate fields are strings, so any arithmetic on them needs parsing first.
     */
    public String BitrateSentInBps;
    public String FecBitrateSentInBps;
    public int DroppedFramesCapturer;
    public int DroppedFramesEncoder;
    public int DroppedFramesEncoderQueue;
    public int DroppedFramesRatelimiter;
    public int EncodeTimeInMs;
    public int Framesencoded;
    public String InputFramesPerSecond;
    public int InputHeightInPixels;
    public int InputWidthInPixels;
    public String MediaBitrateSentInBps;
    public String PaddingBitrateSentInBps;
    public String RetransmittedBitrateSentInBps;
    public String SentFramesPerSecond;
    public int SentHeightInPixels;
    /**
     * Measured in thousandths, unlike the percent fields around it.
     */
    public int KeyFramesSentInPermille;
    public int SentPacketsLostInPercent;
    public int SentToInputFpsRatioPercent;
    public int SentWidthInPixels;
    public int QualityLimitedResolutionInPercent;
    public int PausedTimeInPercent;
    public int NumberOfPauseEvents;
}
