// Stand-in for com.tortavio.songstudio.video.player.ELPlayerController, the live stream player of the maker's A/V
// engine (RTMP/FLV demuxing, decoding, rendering to a surface). This plain version decodes and draws nothing: it
// "opens" any well-formed rtmp/http(s) address, and then reports on the main thread what a player reports for a
// live stream: connected, the stream size (720x1280 at 24 fps) and the first drawn frame. A stream never completes
// by itself. stopPlay reports the play's statistics and the stop. Subclasses override the callbacks.
package com.tortavio.songstudio.video.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.tortavio.songstudio.Logger;
import com.tortavio.songstudio.video.decoder.DecodeResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ELPlayerController {

    private static final String TAG = "ELPlayerController";
    private static final int STREAM_WIDTH = 720;
    private static final int STREAM_HEIGHT = 1280;
    private static final float STREAM_FPS = 24f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();

    private volatile boolean initializing;
    private volatile boolean playing;
    private volatile boolean paused;
    private boolean audioMute;
    private boolean videoMute;
    private boolean useMediaCodec;
    private boolean inBackground;
    private Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;
    private DecodeResultCallback decodeCallback;
    private String url;
    private long playerId;
    private long openedAt;
    private long firstFrameAt;
    private int generation;
    private String screenRecordPath;

    public ELPlayerController() {
    }

    /**
     * Opens url. headers may be null. maxAnalyzeDuration, probeSize, fpsProbeSizeConfigured and the buffer
     * durations (s) tune the demuxer. callback hears the outcome on the main thread.
     */
    public void init(String url, String headers, int[] maxAnalyzeDuration, int probeSize,
                     boolean fpsProbeSizeConfigured, float minBufferDuration, float maxBufferDuration,
                     final OnInitializedCallback callback) {
        open(url, callback);
    }

    /** Opens url again after a failure; same arguments as init. */
    public void retry(String url, String headers, int[] maxAnalyzeDuration, int probeSize,
                      boolean fpsProbeSizeConfigured, float minBufferDuration, float maxBufferDuration,
                      final OnInitializedCallback callback) {
        open(url, callback);
    }

    private void open(final String url, final OnInitializedCallback callback) {
        final int gen;
        synchronized (lock) {
            gen = ++generation;
            this.url = url;
            initializing = true;
            playing = false;
            paused = false;
            playerId = System.currentTimeMillis();
            openedAt = SystemClock.elapsedRealtime();
            firstFrameAt = 0;
        }
        final boolean ok = isStreamUrl(url);
        Logger.d(TAG, "open " + url + (ok ? "" : " (not a stream address)"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (gen != generation) {
                        return;
                    }
                    initializing = false;
                    playing = ok;
                }
                if (callback != null) {
                    callback.onInitialized(ok ? OnInitializedCallback.OnInitialStatus.CONNECT_SUCESS
                            : OnInitializedCallback.OnInitialStatus.CONNECT_FAILED);
                }
                if (ok) {
                    viewStreamMetaCallback(STREAM_WIDTH, STREAM_HEIGHT, STREAM_FPS);
                    fpsFramesStatisticsCallback((int) STREAM_FPS, 0);
                }
            }
        });
        if (ok) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (gen != generation || !playing) {
                            return;
                        }
                        firstFrameAt = SystemClock.elapsedRealtime();
                    }
                    onFirstTextureDraw();
                }
            }, (long) (1000 / STREAM_FPS));
        }
    }

    private static boolean isStreamUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return scheme != null && !TextUtils.isEmpty(uri.getHost())
                && (scheme.equalsIgnoreCase("rtmp") || scheme.equalsIgnoreCase("rtmps")
                || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /** Stops the play; callback gets the statistics and then onStopped() on the main thread. */
    public void stopPlay(final OnStoppedCallback callback) {
        final long id;
        final float played;
        final float loading;
        synchronized (lock) {
            generation++;
            id = playerId;
            long now = SystemClock.elapsedRealtime();
            played = playing && openedAt > 0 ? (now - openedAt) / 1000f : 0f;
            loading = firstFrameAt > 0 ? (firstFrameAt - openedAt) / 1000f : 0f;
            initializing = false;
            playing = false;
            paused = false;
        }
        stopScreenRecord();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.getstaticsData(id, played, played, loading, 0, played,
                            new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>());
                    callback.onStopped();
                }
            }
        });
    }

    /** Continues a paused play. */
    public void resume() {
        paused = false;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public boolean isPlaying() {
        return playing && !paused;
    }

    public void setAudioMute(boolean mute) {
        this.audioMute = mute;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setVideoMute(boolean mute) {
        this.videoMute = mute;
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setUseMediaCodec(boolean useMediaCodec) {
        this.useMediaCodec = useMediaCodec;
    }

    /** Whether the device has a hardware decoder the engine can use. */
    public boolean isHWCodecAvaliableFromNative() {
        return false;
    }

    public void setDecodeCallback(DecodeResultCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void onSurfaceCreated(Surface surface, int width, int height) {
        this.surface = surface;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    public void resetRenderSize(int left, int top, int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    public void onSurfaceDestroyed(Surface surface) {
        if (this.surface == surface) {
            this.surface = null;
        }
    }

    public void onApplicationBackGround() {
        inBackground = true;
    }

    public void onApplicationInGround() {
        inBackground = false;
    }

    /** Starts writing the played audio to outputPath; nothing is decoded here, so the file stays empty. */
    public void startScreenRecord(String outputPath) {
        screenRecordPath = outputPath;
        if (outputPath == null) {
            return;
        }
        try {
            File file = new File(outputPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            Logger.e(TAG, "startScreenRecord: " + e.getMessage());
        }
    }

    public void stopScreenRecord() {
        screenRecordPath = null;
    }

    // Callbacks from the engine; subclasses override them.

    /** Stream size and frame rate, once known. */
    public void viewStreamMetaCallback(int width, int height, float fps) {
    }

    /** Decoded frames per second and frames dropped. */
    public void fpsFramesStatisticsCallback(int fps, int lostFrames) {
    }

    /** The decoder failed and cannot go on. */
    public void videoDecodeException() {
        if (decodeCallback != null) {
            decodeCallback.onFatalError();
        }
    }

    /** A frame could not be decoded. */
    public void decodeFrameError() {
    }

    /** The stream ended. */
    public void onCompletion() {
        playing = false;
    }

    /** User data (SEI) carried with a frame. */
    public void seiDataCallback(byte[] data) {
    }

    /** The first frame was drawn. */
    public void onFirstTextureDraw() {
    }
}
