// Stand-in for OkGo 2.x (com.lzy.okgo.cache.CacheMode), a library no registry serves: how a request uses the cache.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** HTTP's own rules: the server's Cache-Control/Expires decide, and a 304 answers from the cache. */
    DEFAULT,
    /** Never read or write the cache. */
    NO_CACHE,
    /** Ask the network; if that fails, answer from the cache. */
    REQUEST_FAILED_READ_CACHE,
    /** Answer from the cache when it holds a fresh entry, otherwise ask the network. */
    IF_NONE_CACHE_REQUEST,
    /** Answer from the cache first, then ask the network as well. */
    FIRST_CACHE_THEN_REQUEST
}
