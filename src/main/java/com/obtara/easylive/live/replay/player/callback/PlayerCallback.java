package com.obtara.easylive.live.replay.player.callback;

import android.view.SurfaceHolder;

/**
 * The operations every player kernel offers (SystemMediaPlayer, ExoPlayerSystem). Positions and
 * durations are in milliseconds; the buffered value is a percentage.
 */
public interface PlayerCallback {

    void setDataSource(String uri);

    void prepareAsync();

    void start();

    /**
     * Starts or resumes playback. Kernels without their own play operation start.
     */
    default void play() {
        start();
    }

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int time);

    int getCurrentPosition();

    int getDuration();

    int getBufferedPercentage();

    /**
     * Buffered share of the current medium, 0..100.
     */
    default int getBufferedProgress() {
        return getBufferedPercentage();
    }

    void setDisplay(SurfaceHolder surfaceHolder);

    boolean isPlaying();
}
