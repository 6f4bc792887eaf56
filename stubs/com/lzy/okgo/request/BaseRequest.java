// Stand-in for OkGo 2.x (com.lzy.okgo.request.BaseRequest), a library no registry serves:
// builds a request and runs it over okhttp3, with OkGo's cache modes, retries and main-thread callbacks.
package com.lzy.okgo.request;

import android.graphics.Bitmap;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheManager;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected Object tag;
    protected CacheMode cacheMode;
    protected long cacheTime;
    protected String cacheKey;
    protected int retryCount;
    protected final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    protected final LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<>();
    protected final HttpHeaders headers = new HttpHeaders();

    public BaseRequest(String url) {
        this.url = url;
        OkGo go = OkGo.getInstance();
        this.cacheTime = go.getCacheTime();
        this.retryCount = go.getRetryCount();
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public LinkedHashMap<String, List<String>> getUrlParams() {
        return urlParamsMap;
    }

    // ---- tag ----

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    // ---- cache ----

    public R cacheMode(CacheMode mode) {
        this.cacheMode = mode;
        return (R) this;
    }

    /** How long (ms) a cached answer stays usable; {@link CacheEntity#CACHE_NEVER_EXPIRE} for always. */
    public R cacheTime(long cacheTime) {
        if (cacheTime <= -1) {
            cacheTime = CacheEntity.CACHE_NEVER_EXPIRE;
        }
        this.cacheTime = cacheTime;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    // ---- parameters (isReplace: true or absent replaces an earlier value of the key, false adds one) ----

    private R put(String key, String value, boolean... isReplace) {
        if (key == null) {
            return (R) this;
        }
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = urlParamsMap.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        values.add(value == null ? "" : value);
        return (R) this;
    }

    public R params(Map<String, String> params, boolean... isReplace) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                put(e.getKey(), e.getValue(), isReplace);
            }
        }
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        return put(key, value, isReplace);
    }

    public R params(String key, int value, boolean... isReplace) {
        return put(key, String.valueOf(value), isReplace);
    }

    public R params(String key, long value, boolean... isReplace) {
        return put(key, String.valueOf(value), isReplace);
    }

    public R params(String key, float value, boolean... isReplace) {
        return put(key, String.valueOf(value), isReplace);
    }

    public R params(String key, double value, boolean... isReplace) {
        return put(key, String.valueOf(value), isReplace);
    }

    public R params(String key, boolean value, boolean... isReplace) {
        return put(key, String.valueOf(value), isReplace);
    }

    public R params(String key, File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        fileParamsMap.put(key, files);
        return (R) this;
    }

    public R addFileParams(String key, List<File> files) {
        if (key != null && files != null && !files.isEmpty()) {
            List<File> list = fileParamsMap.get(key);
            if (list == null) {
                list = new ArrayList<>();
                fileParamsMap.put(key, list);
            }
            list.addAll(files);
        }
        return (R) this;
    }

    // ---- building ----

    /** The URL with the parameters as query string; also the default cache key. */
    protected String urlWithParams() {
        if (urlParamsMap.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        try {
            for (Map.Entry<String, List<String>> e : urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    if (!first) {
                        sb.append('&');
                    }
                    first = false;
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The okhttp request to send; the subclass sets the URL and the method. */
    protected abstract Request.Builder generateRequest();

    private Request buildRequest() {
        Request.Builder builder = generateRequest();
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }

    // ---- running ----

    /**
     * Calls the callback's onBefore on this thread, then runs the request on a worker
     * thread and reports on the main thread, following the cache mode.
     */
    public <T> void execute(com.lzy.okgo.callback.AbsCallback<T> callback) {
        if (callback == null) {
            callback = new com.lzy.okgo.callback.AbsCallback<T>() {
                @Override
                public T convertSuccess(Response response) {
                    response.close();
                    return null;
                }

                @Override
                public void onSuccess(T t, Call call, Response response) {
                }
            };
        }
        callback.onBefore(this);
        if (cacheMode == null) {
            cacheMode = OkGo.getInstance().getCacheMode();
        }
        if (cacheMode == null) {
            cacheMode = CacheMode.NO_CACHE;
        }
        if (cacheKey == null) {
            cacheKey = urlWithParams();
        }
        CacheEntity<Object> cacheEntity = null;
        if (cacheMode != CacheMode.NO_CACHE) {
            cacheEntity = CacheManager.INSTANCE.get(cacheKey);
            if (cacheEntity != null && cacheEntity.checkExpire(cacheMode, cacheTime, System.currentTimeMillis())) {
                cacheEntity.setExpire(true);
            }
            if (cacheMode == CacheMode.DEFAULT && cacheEntity != null && cacheEntity.getResponseHeaders() != null) {
                HttpHeaders cached = cacheEntity.getResponseHeaders();
                String eTag = cached.get("ETag");
                if (eTag != null) {
                    headers.put("If-None-Match", eTag);
                }
                String lastModified = cached.get("Last-Modified");
                if (lastModified != null) {
                    headers.put("If-Modified-Since", lastModified);
                }
            }
        }
        Run<T> run = new Run<>(callback, buildRequest(), cacheMode, cacheKey, cacheEntity, retryCount, tag);
        OkGo.getInstance().register(run);
        RUNNER.execute(run);
    }

    private static final java.util.concurrent.ExecutorService RUNNER = java.util.concurrent.Executors.newCachedThreadPool(
            new java.util.concurrent.ThreadFactory() {
                private final java.util.concurrent.atomic.AtomicInteger n = new java.util.concurrent.atomic.AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "OkGo-" + n.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });

    /** One run of a request: cache steps, network with retries, conversion, delivery. */
    private static final class Run<T> implements Runnable, OkGo.Cancelable {
        private final com.lzy.okgo.callback.AbsCallback<T> callback;
        private final Request request;
        private final CacheMode cacheMode;
        private final String cacheKey;
        private final CacheEntity<Object> cacheEntity;
        private final int retryCount;
        private final Object tag;
        private volatile boolean canceled;
        private volatile Call call;

        Run(com.lzy.okgo.callback.AbsCallback<T> callback, Request request, CacheMode cacheMode, String cacheKey,
            CacheEntity<Object> cacheEntity, int retryCount, Object tag) {
            this.callback = callback;
            this.request = request;
            this.cacheMode = cacheMode;
            this.cacheKey = cacheKey;
            this.cacheEntity = cacheEntity;
            this.retryCount = retryCount;
            this.tag = tag;
        }

        @Override
        public Object tag() {
            return tag;
        }

        @Override
        public void cancel() {
            canceled = true;
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        @Override
        public void run() {
            try {
                OkHttpClient client = OkGo.getInstance().getOkHttpClient();
                call = client.newCall(request);
                if (canceled) {
                    call.cancel();
                    return;
                }
                if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST || cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                    boolean served = serveFromCache(call, null);
                    if (served && cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                        return;
                    }
                }
                network(client);
            } finally {
                OkGo.getInstance().unregister(this);
            }
        }

        private void network(OkHttpClient client) {
            Response response = null;
            for (int attempt = 0; ; attempt++) {
                Call current = attempt == 0 ? call : call.clone();
                call = current;
                if (canceled) {
                    current.cancel();
                    return;
                }
                try {
                    response = current.execute();
                    break;
                } catch (IOException e) {
                    if (canceled || current.isCanceled()) {
                        return;
                    }
                    if (e instanceof SocketTimeoutException && attempt < retryCount) {
                        continue;
                    }
                    fail(false, current, null, e);
                    return;
                }
            }
            Call current = call;
            int code = response.code();
            if (code == 304 && cacheMode == CacheMode.DEFAULT) {
                response.close();
                if (cacheEntity == null) {
                    fail(true, current, response, new IOException("服务器响应码304，但是客户端没有缓存！"));
                } else {
                    serveFromCache(current, response);
                }
                return;
            }
            if (code == 404 || code >= 500) {
                response.close();
                fail(false, current, response, new IOException("服务器数据异常!"));
                return;
            }
            Response readable = response;
            byte[] bytes = null;
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    MediaType type = body.contentType();
                    bytes = body.bytes();
                    readable = response.newBuilder().body(ResponseBody.create(type, bytes)).build();
                }
            } catch (IOException e) {
                response.close();
                if (!canceled) {
                    fail(false, current, response, e);
                }
                return;
            }
            T data;
            try {
                data = callback.convertSuccess(readable);
            } catch (Exception e) {
                fail(false, current, readable, e);
                return;
            }
            if (cacheMode != CacheMode.NO_CACHE && bytes != null && !(data instanceof Bitmap)) {
                CacheEntity<byte[]> entity = com.lzy.okgo.utils.HeaderParser.createCacheEntity(response.headers(), bytes, cacheMode, cacheKey);
                if (entity == null) {
                    CacheManager.INSTANCE.remove(cacheKey);
                } else {
                    CacheManager.INSTANCE.replace(cacheKey, entity);
                }
            }
            success(false, data, current, readable);
        }

        /**
         * Converts the cached body and reports it as a cache result; reports a cache error when
         * there is no fresh entry or it cannot be converted. Returns whether a result was reported.
         */
        private boolean serveFromCache(Call current, Response networkResponse) {
            boolean usable = cacheEntity != null && (networkResponse != null || !cacheEntity.isExpire());
            Object raw = usable ? cacheEntity.getData() : null;
            if (!(raw instanceof byte[]) || cacheEntity.getResponseHeaders() == null) {
                fail(true, current, networkResponse, new IOException("没有获取到缓存,或者缓存已经过期!"));
                return false;
            }
            okhttp3.Headers.Builder hb = new okhttp3.Headers.Builder();
            for (Map.Entry<String, String> e : cacheEntity.getResponseHeaders().headersMap.entrySet()) {
                hb.add(e.getKey(), e.getValue());
            }
            okhttp3.Headers cachedHeaders = hb.build();
            String contentType = cachedHeaders.get("Content-Type");
            Response cached = new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("OK")
                    .headers(cachedHeaders)
                    .body(ResponseBody.create(contentType != null ? MediaType.parse(contentType) : null, (byte[]) raw))
                    .build();
            T data;
            try {
                data = callback.convertSuccess(cached);
            } catch (Exception e) {
                fail(true, current, networkResponse, e);
                return false;
            }
            success(true, data, current, networkResponse);
            return true;
        }

        private void success(final boolean fromCache, final T data, final Call current, final Response response) {
            OkGo.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        return;
                    }
                    if (fromCache) {
                        callback.onCacheSuccess(data, current);
                        if (cacheMode == CacheMode.DEFAULT || cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE
                                || cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                            callback.onAfter(data, null);
                        }
                    } else {
                        callback.onSuccess(data, current, response);
                        callback.onAfter(data, null);
                    }
                }
            });
        }

        private void fail(final boolean fromCache, final Call current, final Response response, final Exception e) {
            OkGo.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        return;
                    }
                    if (fromCache) {
                        callback.onCacheError(current, e);
                        if (cacheMode == CacheMode.DEFAULT || cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE) {
                            callback.onAfter(null, e);
                        }
                    } else {
                        callback.onError(current, response, e);
                        if (cacheMode != CacheMode.REQUEST_FAILED_READ_CACHE) {
                            callback.onAfter(null, e);
                        }
                    }
                }
            });
            if (!fromCache && cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE) {
                serveFromCache(current, null);
            }
        }
    }
}
