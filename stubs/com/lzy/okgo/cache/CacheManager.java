// Stand-in for OkGo 2.x (com.lzy.okgo.cache.CacheManager), a library no registry serves: the cache, here kept in memory.
package com.lzy.okgo.cache;

import java.util.concurrent.ConcurrentHashMap;

public enum CacheManager {
    INSTANCE;

    private final ConcurrentHashMap<String, CacheEntity<?>> entries = new ConcurrentHashMap<>();

    /** The entry under the key, or null. */
    @SuppressWarnings("unchecked")
    public CacheEntity<Object> get(String key) {
        return key == null ? null : (CacheEntity<Object>) entries.get(key);
    }

    /** Stores the entry under the key, in place of any older one. */
    public <T> CacheEntity<T> replace(String key, CacheEntity<T> entity) {
        if (key != null && entity != null) {
            entity.setKey(key);
            entries.put(key, entity);
        }
        return entity;
    }

    public boolean remove(String key) {
        return key != null && entries.remove(key) != null;
    }

    public boolean clear() {
        entries.clear();
        return true;
    }
}
