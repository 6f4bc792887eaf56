/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), which no registry here serves:
 * only the members the app calls, and no real media decoding.
 */
package com.google.android.exoplayer2;

/** A timeline of one window whose duration is known once the source is prepared. */
public final class Timeline {
    public static final Timeline EMPTY = new Timeline(C.TIME_UNSET);

    private final long durationMs;

    public Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    public boolean isEmpty() {
        return durationMs == C.TIME_UNSET;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
