// Stand-in for OkGo 2.x (com.lzy.okgo.utils.HeaderParser), a library no registry serves: makes cache entries from answer headers.
package com.lzy.okgo.utils;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;

import java.util.Date;
import java.util.Locale;

import okhttp3.Headers;

public class HeaderParser {

    /**
     * The entry to store for an answer. In DEFAULT mode it follows the server's
     * Cache-Control (or Pragma) and Expires, and is null when they forbid caching or give no
     * freshness; in the other modes it is stamped with the current time.
     */
    public static <T> CacheEntity<T> createCacheEntity(Headers headers, T data, CacheMode cacheMode, String cacheKey) {
        long localExpire;
        if (cacheMode == CacheMode.DEFAULT) {
            Date dateHeader = headers.getDate("Date");
            Date expiresHeader = headers.getDate("Expires");
            long expires = expiresHeader != null ? expiresHeader.getTime() : -1;
            String cacheControl = headers.get("Cache-Control");
            if (cacheControl == null) {
                cacheControl = headers.get("Pragma");
            }
            if ((cacheControl == null || cacheControl.isEmpty()) && expires <= 0) {
                return null;
            }
            long maxAge = 0;
            if (cacheControl != null) {
                for (String token : cacheControl.split(",")) {
                    token = token.trim().toLowerCase(Locale.US);
                    if (token.equals("no-cache") || token.equals("no-store")) {
                        return null;
                    } else if (token.startsWith("max-age=")) {
                        try {
                            maxAge = Long.parseLong(token.substring(8));
                        } catch (NumberFormatException e) {
                            return null;
                        }
                        if (maxAge <= 0) {
                            return null;
                        }
                    }
                }
            }
            long now = dateHeader != null ? dateHeader.getTime() : System.currentTimeMillis();
            if (maxAge > 0) {
                localExpire = now + maxAge * 1000;
            } else if (expires > 0) {
                localExpire = expires;
            } else {
                return null;
            }
        } else {
            localExpire = System.currentTimeMillis();
        }
        HttpHeaders responseHeaders = new HttpHeaders();
        for (String name : headers.names()) {
            responseHeaders.put(name, headers.get(name));
        }
        CacheEntity<T> entity = new CacheEntity<>();
        entity.setKey(cacheKey);
        entity.setData(data);
        entity.setLocalExpire(localExpire);
        entity.setResponseHeaders(responseHeaders);
        return entity;
    }
}
