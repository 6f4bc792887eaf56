package com.obtara.easylive.live.screenrecord;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.obtara.easylive.config.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the screen through a MediaProjection into an H.264 mp4 without sound: a virtual display
 * draws into the input surface of a video encoder, and a thread drains the encoder into a muxer.
 * The file comes from {@link LiveScreenRecordManager#createMp4File()}; the manager muxes it with
 * the separately recorded aac once {@link #quit()} has been called.
 */
@TargetApi(21)
public class ScreenRecorder extends Thread {
    private static final String TAG = "ScreenRecorder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int I_FRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000;

    private final LiveScreenRecordManager manager;
    private final MediaProjection projection;
    private final int width;
    private final int height;
    private final int dpi;
    private int bitrate = 1000 * 1000;
    private int fps = 20;

    private final AtomicBoolean quit = new AtomicBoolean(false);
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec encoder;
    private Surface surface;
    private MediaMuxer muxer;
    private VirtualDisplay virtualDisplay;
    private int videoTrack = -1;
    private boolean muxerStarted;

    public ScreenRecorder(LiveScreenRecordManager manager, MediaProjection projection, int width, int height, int dpi) {
        super(TAG);
        this.manager = manager;
        this.projection = projection;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public ScreenRecorder setBitrate(int bitrate) {
        if (bitrate > 0) {
            this.bitrate = bitrate;
        }
        return this;
    }

    public ScreenRecorder setFps(int fps) {
        if (fps > 0) {
            this.fps = fps;
        }
        return this;
    }

    /**
     * Asks the recording thread to finish; it writes the end of the file and releases everything.
     */
    public final void quit() {
        quit.set(true);
    }

    @Override
    public void run() {
        try {
            File file = manager.createMp4File();
            prepareEncoder();
            muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            virtualDisplay = projection.createVirtualDisplay(TAG + "-display", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
            recordVirtualDisplay();
        } catch (Exception e) {
            Logger.error(TAG, "screen record failed: " + e.getMessage());
        } finally {
            release();
        }
    }

    private void prepareEncoder() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surface = encoder.createInputSurface();
        encoder.start();
    }

    private void recordVirtualDisplay() {
        boolean endSignalled = false;
        while (true) {
            if (quit.get() && !endSignalled) {
                encoder.signalEndOfInputStream();
                endSignalled = true;
            }
            int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (!muxerStarted) {
                    videoTrack = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                writeSample(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    private void writeSample(int index) {
        ByteBuffer data = encoder.getOutputBuffer(index);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config travels in the track format given to addTrack.
            bufferInfo.size = 0;
        }
        if (bufferInfo.size != 0 && muxerStarted && data != null) {
            data.position(bufferInfo.offset);
            data.limit(bufferInfo.offset + bufferInfo.size);
            muxer.writeSampleData(videoTrack, data, bufferInfo);
        }
        encoder.releaseOutputBuffer(index, false);
    }

    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (Exception ignored) {
            }
            encoder.release();
            encoder = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (muxer != null) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (Exception ignored) {
            }
            muxer.release();
            muxer = null;
        }
        muxerStarted = false;
    }
}
