/*
 * Lazily builds one SimpleCache over the directory from StorageUtils.getCacheMp3Dir and hands out
 * that same instance through a synchronized singleton, so every caller shares one cache.
 */
package com.obtara.easylive.live.replay.player.exo;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;

public class CacheManager {

    private static CacheManager instance;

    private Cache cache;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls cannot each create a SimpleCache on the same
     * directory. NoOpCacheEvictor never removes entries by size.
     */
    public synchronized Cache getCache() {
        if (cache == null) {
            File file = StorageUtils.getCacheMp3Dir();
            cache = new SimpleCache(file, new NoOpCacheEvictor());
        }
        return cache;
    }

}
