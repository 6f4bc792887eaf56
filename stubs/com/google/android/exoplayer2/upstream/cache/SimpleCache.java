/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), which no registry here serves:
 * only the members the app calls, and no real media decoding.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/** A cache directory; the stand-in stores nothing in it but creates it and reports its size. */
public final class SimpleCache implements Cache {
    private final File cacheDir;
    private final CacheEvictor evictor;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    @Override
    public File getCacheDir() {
        return cacheDir;
    }

    @Override
    public long getCacheSpace() {
        long total = 0;
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                total += f.length();
            }
        }
        return total;
    }

    @Override
    public void release() {
    }
}
