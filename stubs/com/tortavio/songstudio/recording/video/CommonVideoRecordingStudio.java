// Stand-in for com.tortavio.songstudio.recording.video.CommonVideoRecordingStudio, the recording and RTMP publishing
// studio of the maker's A/V engine. This plain version has no encoder and no RTMP sender: it records the microphone
// through the engine's recorder service, hands the PCM to an RTC upload callback when asked, "connects" to any
// well-formed rtmp:// address without sending anything, and reports the lifecycle the app waits for
// (connected, first frame sent, stop begun, stopped) on the main thread. While an accompaniment plays, its position
// goes to the time handler five times a second (Message.arg2 = ms; the lyrics follow it). The accompaniment is not played aloud; it runs for a duration
// estimated from its file size and then reports completion.
package com.tortavio.songstudio.recording.video;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tortavio.songstudio.Logger;
import com.tortavio.songstudio.PublishConfig;
import com.tortavio.songstudio.audioeffect.AudioEffect;
import com.tortavio.songstudio.recorder.AudioDataCallback;
import com.tortavio.songstudio.recording.RecordingImplType;
import com.tortavio.songstudio.recording.camera.preview.TortavioRecordingPreviewScheduler;
import com.tortavio.songstudio.recording.exception.RecordingStudioException;
import com.tortavio.songstudio.recording.exception.StartRecordingException;
import com.tortavio.songstudio.recording.service.PlayerService;
import com.tortavio.songstudio.recording.service.RecorderService;
import com.tortavio.songstudio.recording.service.factory.RecorderServiceFactory;
import com.tortavio.songstudio.recording.service.impl.AudioRecordRecorderServiceImpl;

import java.io.File;
import java.io.IOException;

public class CommonVideoRecordingStudio extends VideoRecordingStudio {

    private static final String TAG = "RecordingStudio";
    /** Bit rate assumed when estimating an accompaniment's length from its size (128 kbps). */
    private static final long ACCOMPANY_BYTES_PER_SECOND = 128000 / 8;
    /** How often the accompaniment's position goes to the time handler. */
    private static final long TICK_MS = 200;

    private final RecordingImplType implType;
    private final Handler timeHandler;
    private final PlayerService.OnCompletionListener completionListener;
    private final RecordingStudioStateCallback stateCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RecorderService recorderService;
    private TortavioRecordingPreviewScheduler previewScheduler;
    private AudioEffect audioEffect;
    private AudioEffect accompanyEffect;
    private float accompanyVolume = 0.5f;
    private float accompanyMaxVolume = 1f;
    private boolean headset;

    private volatile boolean publishing;
    private volatile boolean capturing;
    private volatile AudioDataCallback audioDataCallback;
    private Thread captureThread;

    private String accompanyPath;
    private long accompanyDurationMs;
    private long accompanyPlayedMs;
    private long accompanyResumedAt;
    private boolean accompanyPlaying;

    private String screenRecordPath;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!publishing || timeHandler == null) {
                return;
            }
            int played = (int) accompanyPosition();
            if (played > 0) {
                timeHandler.sendMessage(Message.obtain(timeHandler, 0, 0, played));
            }
            timeHandler.postDelayed(this, TICK_MS);
        }
    };

    /** Where the playing accompaniment is, in ms; 0 while none plays. */
    private synchronized long accompanyPosition() {
        if (!accompanyPlaying) {
            return 0;
        }
        return Math.min(accompanyDurationMs, accompanyPlayedMs + SystemClock.elapsedRealtime() - accompanyResumedAt);
    }

    private final Runnable accompanyEnd = new Runnable() {
        @Override
        public void run() {
            synchronized (CommonVideoRecordingStudio.this) {
                accompanyPlaying = false;
                accompanyPlayedMs = accompanyDurationMs;
            }
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    public CommonVideoRecordingStudio(RecordingImplType implType, Handler timeHandler,
                                      PlayerService.OnCompletionListener completionListener,
                                      RecordingStudioStateCallback stateCallback) {
        this.implType = implType;
        this.timeHandler = timeHandler;
        this.completionListener = completionListener;
        this.stateCallback = stateCallback;
    }

    private RecorderService recorder() {
        if (recorderService == null) {
            recorderService = RecorderServiceFactory.getInstance().getRecorderService(implType);
            if (recorderService == null) {
                // The native OpenSL recorder needs the engine's native library; the platform recorder replaces it.
                recorderService = AudioRecordRecorderServiceImpl.getInstance();
            }
            recorderService.headset(headset);
        }
        return recorderService;
    }

    public int getRecordSampleRate() {
        return recorderService != null ? recorderService.getSampleRate() : AudioRecordRecorderServiceImpl.REAL_SAMPLERATE;
    }

    public void headset(boolean headset) {
        this.headset = headset;
        if (recorderService != null) {
            recorderService.headset(headset);
        }
    }

    public void initRecordingResource(TortavioRecordingPreviewScheduler previewScheduler, AudioEffect audioEffect)
            throws RecordingStudioException {
        this.previewScheduler = previewScheduler;
        this.audioEffect = audioEffect;
        if (!capturing) {
            recorder().initMetaData();
        }
        PublishConfig.getInstance().audioSampleRate = recorder().getSampleRate();
    }

    public void destroyRecordingResource(AudioStopCallback callback) {
        stopCapture(callback);
        previewScheduler = null;
    }

    /** Starts recording and, when config.outputPath is set, publishing to it. */
    public void startVideoRecording(final PublishConfig config) {
        if (publishing) {
            return;
        }
        try {
            startCapture();
        } catch (final StartRecordingException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (stateCallback != null) {
                        stateCallback.onStartRecordingException(e);
                    }
                }
            });
            return;
        }
        publishing = true;
        if (timeHandler != null) {
            timeHandler.removeCallbacks(tick);
            timeHandler.postDelayed(tick, TICK_MS);
        }
        final String url = config != null ? config.outputPath : null;
        if (TextUtils.isEmpty(url)) {
            Logger.d(TAG, "recording without output");
            return;
        }
        final boolean reachable = isRtmpUrl(url);
        Logger.d(TAG, "publish to " + url + (reachable ? "" : " (not an rtmp address)"));
        post(new Runnable() {
            @Override
            public void run() {
                if (!publishing || stateCallback == null) {
                    return;
                }
                if (reachable) {
                    stateCallback.onConnectRTMPServerSuccessed();
                } else {
                    stateCallback.onConnectRTMPServerFailed();
                }
            }
        });
        if (reachable) {
            int frameRate = config.videoFrameRate > 0 ? config.videoFrameRate : 24;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (publishing && stateCallback != null) {
                        stateCallback.sendFirstFrameSuccessCallback();
                    }
                }
            }, 1000 / frameRate);
        }
    }

    private static boolean isRtmpUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            return scheme != null && (scheme.equalsIgnoreCase("rtmp") || scheme.equalsIgnoreCase("rtmps"))
                    && !TextUtils.isEmpty(uri.getHost());
        } catch (Exception e) {
            return false;
        }
    }

    /** Stops sending; the microphone keeps running while an RTC upload uses it. */
    public void stopVideoRecording() {
        stopPublishing(audioDataCallback == null);
    }

    /** Stops sending and recording. */
    public void stopRecording() {
        stopAccompany();
        stopPublishing(true);
    }

    private void stopPublishing(boolean stopCapture) {
        final boolean wasPublishing = publishing;
        publishing = false;
        if (timeHandler != null) {
            timeHandler.removeCallbacks(tick);
        }
        if (stopCapture) {
            stopCapture(null);
        }
        if (!wasPublishing) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (stateCallback != null) {
                    stateCallback.beginStop();
                    stateCallback.stoppedSuccess();
                }
            }
        });
    }

    private synchronized void startCapture() throws StartRecordingException {
        if (capturing) {
            return;
        }
        RecorderService recorder = recorder();
        if (recorder.getBufferSizeInShorts() <= 0) {
            throw new StartRecordingException();
        }
        recorder.start();
        capturing = true;
        final int sampleRate = recorder.getSampleRate();
        final short[] samples = new short[recorder.getBufferSizeInShorts()];
        final long startedAt = SystemClock.elapsedRealtime();
        final long startedNanos = System.nanoTime();
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long delivered = 0;
                while (capturing) {
                    int read = recorderService.readSamples(samples);
                    if (read <= 0) {
                        pause(20);
                        continue;
                    }
                    long timestamp = startedAt + delivered * 1000 / sampleRate;
                    delivered += read;
                    AudioDataCallback callback = audioDataCallback;
                    if (callback != null) {
                        byte[] data = new byte[read * 2];
                        for (int i = 0; i < read; i++) {
                            data[2 * i] = (byte) samples[i];
                            data[2 * i + 1] = (byte) (samples[i] >> 8);
                        }
                        callback.dataCallback(data, timestamp);
                    }
                    // Keep real-time pace even when the recorder returns at once (by the wall
                    // clock: a host may run SystemClock on its own time).
                    long wait = delivered * 1000 / sampleRate - (System.nanoTime() - startedNanos) / 1000000;
                    if (wait > 0) {
                        pause(wait);
                    }
                }
            }
        }, "AudioCapture");
        captureThread.start();
    }

    private void stopCapture(AudioStopCallback callback) {
        Thread thread;
        synchronized (this) {
            boolean wasCapturing = capturing;
            capturing = false;
            audioDataCallback = null;
            thread = captureThread;
            captureThread = null;
            if (wasCapturing && recorderService != null) {
                recorderService.stop(callback);
            }
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(500);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Hands the recorded PCM (16-bit little endian, mono) to callback. Returns 0, or -1 when recording fails. */
    public int startAgoraAudioUpload(AudioDataCallback callback) {
        try {
            if (!capturing) {
                recorder().initMetaData();
                PublishConfig.getInstance().audioSampleRate = recorder().getSampleRate();
            }
            audioDataCallback = callback;
            startCapture();
            return 0;
        } catch (RecordingStudioException e) {
            Logger.e(TAG, "startAgoraAudioUpload: " + e.getMessage());
            audioDataCallback = null;
            return -1;
        }
    }

    public void stopAgoraAudioUpload() {
        audioDataCallback = null;
        if (!publishing) {
            stopCapture(null);
        }
    }

    /** Stops the microphone; callback hears once from the recorder and once from the audio processor. */
    public void stopAudioRecording(AudioStopCallback callback) {
        boolean wasCapturing = capturing;
        stopCapture(callback);
        if (callback != null) {
            if (!wasCapturing) {
                callback.onStop();
            }
            callback.onStop();
        }
    }

    public void adaptiveVideoQuality(int minBitrate, int maxBitrate, int frameRate) {
        if (previewScheduler != null) {
            previewScheduler.adaptiveVideoQuality(minBitrate, maxBitrate, frameRate);
        }
    }

    public void hotConfigQuality(int maxBitrate, int minBitrate, int frameRate) {
        if (previewScheduler != null) {
            previewScheduler.hotConfigQuality(maxBitrate, minBitrate, frameRate);
        }
    }

    public void setAudioEffect(AudioEffect audioEffect) {
        this.audioEffect = audioEffect;
    }

    public AudioEffect getAudioEffect() {
        return audioEffect;
    }

    public void setAccompanyEffect(AudioEffect accompanyEffect) {
        this.accompanyEffect = accompanyEffect;
    }

    public void setAccompanyVolume(float volume, float maxVolume) {
        this.accompanyVolume = volume;
        this.accompanyMaxVolume = maxVolume;
    }

    public synchronized boolean isPlayingAccompany() {
        return accompanyPlaying;
    }

    public synchronized void startAccompany(String path) {
        stopAccompany();
        File file = path != null ? new File(path) : null;
        if (file == null || !file.isFile()) {
            Logger.e(TAG, "accompany not found: " + path);
            return;
        }
        accompanyPath = path;
        accompanyDurationMs = Math.max(1000, file.length() * 1000 / ACCOMPANY_BYTES_PER_SECOND);
        accompanyPlayedMs = 0;
        resumeAccompanyLocked();
    }

    public synchronized void pauseAccompany() {
        if (!accompanyPlaying) {
            return;
        }
        mainHandler.removeCallbacks(accompanyEnd);
        accompanyPlayedMs += SystemClock.elapsedRealtime() - accompanyResumedAt;
        accompanyPlaying = false;
    }

    public synchronized void resumeAccompany() {
        if (accompanyPlaying || accompanyPath == null || accompanyPlayedMs >= accompanyDurationMs) {
            return;
        }
        resumeAccompanyLocked();
    }

    private void resumeAccompanyLocked() {
        accompanyPlaying = true;
        accompanyResumedAt = SystemClock.elapsedRealtime();
        mainHandler.postDelayed(accompanyEnd, accompanyDurationMs - accompanyPlayedMs);
    }

    public synchronized void stopAccompany() {
        mainHandler.removeCallbacks(accompanyEnd);
        accompanyPlaying = false;
        accompanyPath = null;
        accompanyPlayedMs = 0;
    }

    /** Starts writing the published audio to outputPath; nothing is encoded here, so the file stays empty. */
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

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // the loop's own flag (capturing) ends it
        }
    }
}
