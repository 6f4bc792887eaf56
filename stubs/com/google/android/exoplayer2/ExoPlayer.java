/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), which no registry here serves:
 * only the members the app calls, and no real media decoding.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    /** Deprecated alias of {@link Player.EventListener} in 2.8. */
    interface EventListener extends Player.EventListener {
    }

    void prepare(MediaSource mediaSource);
}
