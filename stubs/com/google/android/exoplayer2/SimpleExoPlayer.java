/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), which no registry here serves:
 * only the members the app calls, and no real media decoding.
 */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player without decoders. prepare() goes IDLE -> BUFFERING -> READY (posted on the looper of
 * the creating thread, as ExoPlayer delivers its events), the position advances with the clock
 * while READY and playWhenReady, and the player goes to ENDED when the position reaches the
 * duration or when {@link #endPlayback()} is called. A local file that does not exist fails with a
 * source error. Every medium lasts {@link #setStandInDurationMs(long)} (60 s unless set).
 */
public class SimpleExoPlayer implements ExoPlayer {
    private static volatile long standInDurationMs = 60_000L;

    private final Handler handler;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final RenderersFactory renderersFactory;
    private final TrackSelector trackSelector;
    private VideoRendererEventListener videoDebugListener;
    private AudioRendererEventListener audioDebugListener;
    private Surface surface;

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long playingSinceMs = -1;
    private boolean released;
    private int prepareGeneration;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (playbackState == STATE_READY && playWhenReady && currentPositionMs() >= durationMs) {
                endPlayback();
            }
        }
    };

    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
    }

    /** Stand-in only: the duration every medium reports once prepared. */
    public static void setStandInDurationMs(long durationMs) {
        standInDurationMs = durationMs;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    @Override
    public void prepare(final MediaSource mediaSource) {
        if (released) {
            return;
        }
        this.mediaSource = mediaSource;
        final int generation = ++prepareGeneration;
        freezePosition();
        positionMs = 0;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || generation != prepareGeneration || playbackState == STATE_IDLE) {
                    return;
                }
                FileNotFoundException missing = missingFile(mediaSource.getUri());
                if (missing != null) {
                    fail(ExoPlaybackException.createForSource(missing));
                    return;
                }
                durationMs = standInDurationMs;
                Timeline timeline = new Timeline(durationMs);
                for (Player.EventListener l : listeners) {
                    l.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
                    l.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
                }
                setState(STATE_READY);
            }
        });
    }

    private static FileNotFoundException missingFile(Uri uri) {
        if (uri == null) {
            return new FileNotFoundException("no uri");
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            if (path == null || !new File(path).exists()) {
                return new FileNotFoundException(String.valueOf(path));
            }
        }
        return null;
    }

    private void fail(ExoPlaybackException error) {
        freezePosition();
        playbackState = STATE_IDLE;
        for (Player.EventListener l : listeners) {
            l.onPlayerError(error);
        }
        notifyState();
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        freezePosition();
        this.playWhenReady = playWhenReady;
        resumeClock();
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        freezePosition();
        long target = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = target;
        for (Player.EventListener l : listeners) {
            l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            playbackState = STATE_BUFFERING;
            notifyState();
            final int generation = prepareGeneration;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && generation == prepareGeneration && playbackState == STATE_BUFFERING) {
                        setState(STATE_READY);
                    }
                }
            });
        } else {
            resumeClock();
        }
        for (Player.EventListener l : listeners) {
            l.onSeekProcessed();
        }
    }

    /** Stand-in only: the medium plays to its end now. */
    public void endPlayback() {
        if (playbackState != STATE_READY && playbackState != STATE_BUFFERING) {
            return;
        }
        if (durationMs != C.TIME_UNSET) {
            positionMs = durationMs;
        }
        playingSinceMs = -1;
        setState(STATE_ENDED);
    }

    @Override
    public void stop() {
        if (released) {
            return;
        }
        prepareGeneration++;
        freezePosition();
        if (playbackState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        prepareGeneration++;
        freezePosition();
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
        released = true;
        listeners.clear();
        surface = null;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        return currentPositionMs();
    }

    @Override
    public int getBufferedPercentage() {
        if (durationMs == C.TIME_UNSET || playbackState == STATE_IDLE) {
            return 0;
        }
        return playbackState == STATE_BUFFERING ? (int) (currentPositionMs() * 100 / Math.max(1, durationMs)) : 100;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void clearVideoSurface() {
        surface = null;
    }

    private long currentPositionMs() {
        long p = positionMs;
        if (playingSinceMs >= 0) {
            p += SystemClock.elapsedRealtime() - playingSinceMs;
        }
        if (durationMs != C.TIME_UNSET && p > durationMs) {
            p = durationMs;
        }
        return p;
    }

    private void freezePosition() {
        positionMs = currentPositionMs();
        playingSinceMs = -1;
        handler.removeCallbacks(endRunnable);
    }

    private void resumeClock() {
        if (playbackState == STATE_READY && playWhenReady && playingSinceMs < 0) {
            playingSinceMs = SystemClock.elapsedRealtime();
            if (durationMs != C.TIME_UNSET) {
                handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
            }
        }
    }

    private void setState(int state) {
        freezePosition();
        playbackState = state;
        resumeClock();
        notifyState();
    }

    private void notifyState() {
        for (Player.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
