// Stand-in for com.tortavio.songstudio.newplayer.TransparentPlayer, the transparent gift-video player of the maker's
// A/V engine. This plain version draws nothing on the surface: play(dir) gives each play an id and reports its end
// on the main thread after the gift's length (its frame images at 25 fps, or its video file's size at 2 Mbit/s,
// at least one second).
package com.tortavio.songstudio.newplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;

public class TransparentPlayer {

    private static final int FRAMES_PER_SECOND = 25;
    private static final long VIDEO_BYTES_PER_SECOND = 2000000 / 8;

    public interface OnPlayEndListerer {
        void onPlayEnd(int id);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Surface surface;
    private OnPlayEndListerer playEndListener;
    private int lastId;
    private Runnable pendingEnd;
    private boolean initialized;

    public void init() {
        initialized = true;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setPlayOnEndListener(OnPlayEndListerer listener) {
        this.playEndListener = listener;
    }

    /** Plays the gift in path (a directory of frames or a video file); returns the play id, or -1 when unusable. */
    public synchronized int play(String path) {
        if (!initialized || path == null) {
            return -1;
        }
        stopLocked();
        final int id = ++lastId;
        long durationMs = durationOf(new File(path));
        pendingEnd = new Runnable() {
            @Override
            public void run() {
                OnPlayEndListerer listener = playEndListener;
                synchronized (TransparentPlayer.this) {
                    pendingEnd = null;
                }
                if (listener != null) {
                    listener.onPlayEnd(id);
                }
            }
        };
        mainHandler.postDelayed(pendingEnd, durationMs);
        return id;
    }

    private static long durationOf(File file) {
        long ms = 0;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            int frames = 0;
            long videoBytes = 0;
            if (children != null) {
                for (File child : children) {
                    String name = child.getName().toLowerCase();
                    if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp")) {
                        frames++;
                    } else if (name.endsWith(".mp4")) {
                        videoBytes += child.length();
                    }
                }
            }
            ms = frames > 0 ? frames * 1000L / FRAMES_PER_SECOND : videoBytes * 1000 / VIDEO_BYTES_PER_SECOND;
        } else if (file.isFile()) {
            ms = file.length() * 1000 / VIDEO_BYTES_PER_SECOND;
        }
        return Math.max(ms, 1000);
    }

    public synchronized void stop() {
        stopLocked();
    }

    private void stopLocked() {
        if (pendingEnd != null) {
            mainHandler.removeCallbacks(pendingEnd);
            pendingEnd = null;
        }
    }

    public synchronized void destroy() {
        stopLocked();
        playEndListener = null;
        surface = null;
        initialized = false;
    }
}
