/*
 * Rewrites each outgoing OkHttp request and decides whether to answer it from the OkGo cache or
 * from the network. The cache mode, lifetime and key arrive as request headers. They are read
 * first and stripped before sending, the shared query parameters from CommonParams are appended to
 * the URL, and a _seqid header is set. The entry looked up for the final URL is then returned
 * directly, reused on a 304, or replaced after a usable network reply, with CacheManager.INSTANCE
 * as the shared state. Server errors, 404 and the unsupported mode surface as IOException.
 */
package com.obtara.easylive.api;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tortavio.volley.toolbox.Volley;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheManager;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CacheInterceptor implements Interceptor {
    /**
     * Mode used when the cacheMode header is absent or names no CacheMode constant, so requests
     * without it bypass the cache.
     */
    private static CacheMode defaultCacheMode = CacheMode.NO_CACHE;
    /**
     * Content type stamped on every response rebuilt from the cache, whatever type the stored
     * reply had.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");
    /**
     * HTTP dates are expressed in GMT, so both date formatters below are pinned to this zone.
     */
    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    public CacheInterceptor() {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Both values are read from the original request because the rebuilt request drops their
        // headers; reading them afterwards would always yield the defaults.
        CacheMode cacheMode = this.getCacheMode(chain.request());
        long cacheTime = this.getCacheTime(chain);
        // This mode is rejected outright with an IOException before any network work, so callers
        // must not select it.
        if (CacheMode.FIRST_CACHE_THEN_REQUEST == cacheMode) {
            throw new IOException("没有用到过这个，就不支持了，没什么用");
        } else {
            Request.Builder newRequest = chain.request().newBuilder();
            Map<String, String> allParams = CommonParams.getAllParams();
            HttpUrl.Builder httpUrl = chain.request().url().newBuilder();

            Iterator it = allParams.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                // addQueryParameter appends rather than replaces, so a key already in the URL
                // appears twice, e.g. ?a=1 plus a common a=2 gives ?a=1&a=2.
                httpUrl.addQueryParameter(key, allParams.get(key));
            }
            // strip the internal cache control headers before sending
            newRequest.url(httpUrl.build()).removeHeader("cacheMode").removeHeader("cacheTime").removeHeader("cacheKey").header("_seqid", Volley.APPSTARTTIME + Volley.getAndIncrement());
            Request request = newRequest.build();
            // The key is taken from the built request, whose URL already carries the appended
            // common parameters.
            String rawCacheKey = getCacheKey(request);

            String cacheKey = rawCacheKey;
            // Passing null means NO_CACHE mode gets no entry at all, so every later cache branch
            // is skipped for it.
            CacheEntity cacheEntity = this.prepareCacheEntity(cacheKey, cacheMode, cacheTime, newRequest, (CacheEntity) null);

            // Only an unexpired entry under IF_NONE_CACHE_REQUEST short-circuits the network here;
            // every other mode reaches chain.proceed.
            Response cachedResponse = this.getCachedResponse(cacheMode, newRequest, cacheEntity);
            if (cachedResponse != null) {
                return cachedResponse;
            } else {
                Response networkResponse = chain.proceed(request);
                int responseCode = networkResponse.code();
                // A 304 is honoured only in DEFAULT mode, where it must be answered from the
                // stored entry; an absent or unreadable entry becomes an IOException instead of an
                // empty reply.
                if (responseCode == 304 && cacheMode == CacheMode.DEFAULT) {
                    if (cacheEntity != null) {
                        try {
                            cachedResponse = this.buildCachedResponse(newRequest, cacheEntity);
                            if (cachedResponse != null) {
                                return cachedResponse;
                            }
                        } catch (Exception ignored) {
                        }

                        throw new IOException("没有获取到缓存,或者缓存已经过期!");
                    } else {
                        throw new IOException("服务器响应码304，但是客户端没有缓存！");
                    }
                } else if (responseCode != 404 && responseCode < 500) {
                    try {
                        if (cacheMode != CacheMode.NO_CACHE) {
                            // The body can be read only once, so its bytes are kept both to fill
                            // the cache and to rebuild the body handed back to the caller.
                            byte[] data = networkResponse.body().bytes();
                            this.saveToCache(networkResponse.headers(), data, cacheKey, cacheMode);
                            return networkResponse.newBuilder().body(ResponseBody.create(networkResponse.body().contentType(), data)).build();
                        } else {
                            return networkResponse;
                        }
                    } catch (Exception e) {
                        // Only the message survives this rewrap; the original exception type and
                        // stack trace are dropped.
                        throw new IOException(e.getMessage());
                    }
                } else {
                    throw new IOException("服务器数据异常!");
                }
            }
        }
    }

    @Nullable
    private Response getCachedResponse(CacheMode cacheMode, Request.Builder newRequest, CacheEntity cacheEntity) {
        // Serves the cache only for IF_NONE_CACHE_REQUEST with a present entry whose expire flag
        // is clear; any other case returns null and the caller goes to the network.
        if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST && cacheEntity != null && !cacheEntity.isExpire()) {
            Response cachedResponse = this.buildCachedResponse(newRequest, cacheEntity);
            if (cachedResponse != null) {
                return cachedResponse;
            }
        }

        return null;
    }

    /**
     * Synthesises a 200 OK over HTTP/1.1 from the stored bytes and headers, bound to the builder's
     * current request, and yields null when either part is missing.
     */
    private Response buildCachedResponse(Request.Builder newRequest, CacheEntity cacheEntity) {
        byte[] data = (byte[]) cacheEntity.getData();
        HttpHeaders headers = cacheEntity.getResponseHeaders();
        return data != null && headers != null ? (new Response.Builder()).code(200).body(ResponseBody.create(JSON_MEDIA_TYPE, data)).message("OK").protocol(Protocol.HTTP_1_1).headers(Headers.of(headers.headersMap)).request(newRequest.build()).build() : null;
    }

    /**
     * Looks up the entry for the key unless the mode is NO_CACHE, in which case the passed-in
     * entity comes back unchanged. A found entry whose lifetime has run out by now is flagged
     * expired but still returned, so the 304 path can still rebuild from it. In DEFAULT mode the
     * stored ETag and Last-Modified are copied onto the builder as If-None-Match and
     * If-Modified-Since.
     */
    @Nullable
    private CacheEntity prepareCacheEntity(String cacheKey, CacheMode cacheMode, long cacheTime, Request.Builder newRequest, CacheEntity cacheEntity) {
        CacheEntity result = null;
        if (cacheMode != CacheMode.NO_CACHE) {
            result = CacheManager.INSTANCE.get(cacheKey);
            if (result != null && result.checkExpire(cacheMode, cacheTime, System.currentTimeMillis())) {
                result.setExpire(true);
            }

            if (result != null && cacheMode == CacheMode.DEFAULT) {
                HttpHeaders headers = result.getResponseHeaders();
                if (headers != null) {
                    String eTag = headers.get("ETag");
                    if (eTag != null) {
                        newRequest.header("If-None-Match", eTag).build();
                    }

                    // A missing or unparsable Last-Modified yields 0, which the check below treats
                    // as absent.
                    long lastModified = parseHttpDateOrZero(headers.get("Last-Modified"));
                    if (lastModified > 0L) {
                        newRequest.header("If-Modified-Since", formatHttpDate(lastModified)).build();
                    }
                }
            }
        } else {
            result = cacheEntity;
        }

        return result;
    }

    /**
     * A fresh SimpleDateFormat is built per call because instances are not thread-safe, and OkHttp
     * can run interceptors on several threads.
     */
    private static String formatHttpDate(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM y HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(GMT_ZONE);
        return format.format(date);
    }

    /**
     * Folds a parse failure into 0 so callers need only test for a positive value.
     */
    private static long parseHttpDateOrZero(String value) {
        try {
            return parseHttpDate(value);
        } catch (ParseException e) {
            return 0L;
        }
    }

    private static long parseHttpDate(String value) throws ParseException {
        // Null or empty input returns 0 without parsing; any other text must match the same
        // pattern formatHttpDate writes, or ParseException is thrown.
        if (TextUtils.isEmpty(value)) {
            return 0L;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM y HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(GMT_ZONE);
            return format.parse(value).getTime();
        }
    }

    private CacheMode getCacheMode(Request request) {
        CacheMode cacheMode;
        try {
            // CacheMode.valueOf throws both on a null header and on an unknown name, and both
            // cases fall back to the default mode.
            cacheMode = CacheMode.valueOf(request.header("cacheMode"));
        } catch (Exception ex) {
            cacheMode = defaultCacheMode;
        }

        return cacheMode;
    }

    private long getCacheTime(Interceptor.Chain chain) {
        long cacheTime = 0L;

        try {
            // A missing or non-numeric cacheTime header leaves the lifetime at 0.
            cacheTime = Long.parseLong(chain.request().header("cacheTime"));
        } catch (Exception ignored) {
        }

        return cacheTime;
    }

    private String getCacheKey(Request request) {
        // An absent or empty cacheKey header falls back to the full URL string.
        return TextUtils.isEmpty(request.header("cacheKey")) ? request.url().toString() : request.header("cacheKey");
    }

    private void saveToCache(Headers headers, Object data, String cacheKey, CacheMode cacheMode) {
        // Bitmap data is never cached; the byte arrays passed from intercept always pass this
        // test.
        if (!(data instanceof Bitmap)) {
            CacheEntity cacheEntity = com.lzy.okgo.utils.HeaderParser.createCacheEntity(headers, data, cacheMode, cacheKey);
            // With no entity from the header parser, any older entry for the key is removed so it
            // cannot be served later; otherwise the new entry replaces it.
            if (cacheEntity == null) {
                CacheManager.INSTANCE.remove(cacheKey);
            } else {
                CacheManager.INSTANCE.replace(cacheKey, cacheEntity);
            }
        }

    }
}
