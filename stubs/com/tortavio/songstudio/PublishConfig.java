// Stand-in for com.tortavio.songstudio.PublishConfig, the process-wide publishing settings of the maker's A/V engine.
// Plain public fields, read by the recording studio and the preview scheduler stand-ins.
package com.tortavio.songstudio;

import android.graphics.Bitmap;

public class PublishConfig {

    private static final PublishConfig instance = new PublishConfig();

    public static PublishConfig getInstance() {
        return instance;
    }

    /** RTMP target; empty means "record without sending". */
    public String outputPath = "";
    /** Encrypted publishing parameters sent along with the stream. */
    public String paramEncode = "";
    public int videoWidth = 360;
    public int videoHeight = 640;
    public int videoFrameRate = 24;
    /** Bits per second. */
    public int videoBitRate = 800 * 1000;
    public int audioSampleRate = 44100;
    public int audioChannels = 1;
    public int audioBitRate = 64 * 1000;
    public boolean useHardWareEncoding = true;
    public boolean audioOnlyPublishing = false;
    /** Picture sent instead of camera frames when publishing audio only. */
    public Bitmap audioSmallBm;
    public int cameraFacingId = 1;
    public int qualityStrategy = 0;
    public int adaptiveBitrateWindowSizeInSecs = 3;
    public int adaptiveBitrateEncoderReconfigInterval = 3;
    public int adaptiveBitrateWarCntThreshold = 10;
    /** Kilobits per second. */
    public int adaptiveMinimumBitrate = 300;
    /** Kilobits per second. */
    public int adaptiveMaximumBitrate = 800;
    public int publishRetryCount = 0;

    private PublishConfig() {
    }
}
