// Stand-in for OkGo 2.x (com.lzy.okgo.cache.CacheEntity), a library no registry serves: one cached answer.
package com.lzy.okgo.cache;

import com.lzy.okgo.model.HttpHeaders;

import java.io.Serializable;

public class CacheEntity<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /** A cache time that never runs out. */
    public static final long CACHE_NEVER_EXPIRE = -1;

    private String key;
    private HttpHeaders responseHeaders;
    private T data;
    private long localExpire;
    private boolean isExpire;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public HttpHeaders getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(HttpHeaders responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** In DEFAULT mode the time (ms) the entry goes stale; in the other modes the time it was stored. */
    public long getLocalExpire() {
        return localExpire;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }

    public boolean isExpire() {
        return isExpire;
    }

    public void setExpire(boolean expire) {
        isExpire = expire;
    }

    /**
     * Whether the entry is stale at baseTime: in DEFAULT mode by the server's freshness data (the
     * cache time does not count); otherwise when cacheTime (ms) has passed since it was stored,
     * never with {@link #CACHE_NEVER_EXPIRE}.
     */
    public boolean checkExpire(CacheMode cacheMode, long cacheTime, long baseTime) {
        if (cacheMode == CacheMode.DEFAULT) {
            return getLocalExpire() < baseTime;
        }
        if (cacheTime == CACHE_NEVER_EXPIRE) {
            return false;
        }
        return getLocalExpire() + cacheTime < baseTime;
    }
}
