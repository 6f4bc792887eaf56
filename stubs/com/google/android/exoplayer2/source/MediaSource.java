/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), which no registry here serves:
 * only the members the app calls, and no real media decoding.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** A piece of media the stand-in player can "play": it knows its URI and nothing more. */
public interface MediaSource {
    Uri getUri();
}
