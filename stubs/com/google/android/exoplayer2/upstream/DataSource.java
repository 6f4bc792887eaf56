/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), which no registry here serves:
 * only the members the app calls, and no real media decoding.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/** A source of media data. The stand-in opens nothing: it only names the URI it would read. */
public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    Uri getUri();
}
