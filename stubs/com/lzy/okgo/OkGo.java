// Stand-in for OkGo 2.x (com.lzy.okgo.OkGo), a library no registry serves: the entry point and global settings, over okhttp3.
// The callers use both the readable names (get/post) and the obfuscated ones (a/b/c/d/e); both are here.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final long DEFAULT_MILLISECONDS = 60_000;
    private static volatile OkGo instance;
    private static Application context;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final OkHttpClient.Builder builder;
    private OkHttpClient client;
    private boolean builderHandedOut;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = CacheEntity.CACHE_NEVER_EXPIRE;
    private int retryCount = 3;
    private final List<Cancelable> active = new ArrayList<>();

    /** A running request that {@link #a(Object)} can cancel. */
    public interface Cancelable {
        Object tag();

        void cancel();
    }

    OkGo() {
        builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
    }

    /** init(Application): must run before the cookie store is made. */
    public static void a(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    /** getInstance(). */
    public static OkGo a() {
        if (instance == null) {
            synchronized (OkGo.class) {
                if (instance == null) {
                    instance = new OkGo();
                }
            }
        }
        return instance;
    }

    /** get(url) under its obfuscated name. */
    public static com.lzy.okgo.e.c a(String url) {
        return new GetRequest(url);
    }

    /** post(url) under its obfuscated name. */
    public static com.lzy.okgo.e.d b(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public Handler getDelivery() {
        return delivery;
    }

    /** setConnectTimeout(ms). */
    public synchronized OkGo c(long milliseconds) {
        builder.connectTimeout(milliseconds, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** setReadTimeOut(ms). */
    public synchronized OkGo a(long milliseconds) {
        builder.readTimeout(milliseconds, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** setWriteTimeOut(ms). */
    public synchronized OkGo b(long milliseconds) {
        builder.writeTimeout(milliseconds, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** setCacheMode: the mode of requests that set none. */
    public OkGo a(CacheMode mode) {
        this.cacheMode = mode;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    /** setRetryCount: how often a request that timed out is sent again. */
    public OkGo a(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("retryCount must be >= 0");
        }
        this.retryCount = count;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** setCookieStore. */
    public synchronized OkGo a(com.lzy.okgo.cookie.store.b cookieStore) {
        builder.cookieJar(cookieStore);
        client = null;
        return this;
    }

    /** addInterceptor. */
    public synchronized OkGo a(Interceptor interceptor) {
        builder.addInterceptor(interceptor);
        client = null;
        return this;
    }

    /** getOkHttpClient: built from the current settings (again after any change). */
    public synchronized OkHttpClient d() {
        if (client == null || builderHandedOut) {
            client = builder.build();
            builderHandedOut = false;
        }
        return client;
    }

    /** getOkHttpClientBuilder: changes made to it count for the next requests. */
    public synchronized OkHttpClient.Builder e() {
        builderHandedOut = true;
        return builder;
    }

    public void register(Cancelable call) {
        synchronized (active) {
            active.add(call);
        }
    }

    public void unregister(Cancelable call) {
        synchronized (active) {
            active.remove(call);
        }
    }

    /** cancelTag: cancels every request of this client whose tag equals the given one. */
    public void a(Object tag) {
        if (tag == null) {
            return;
        }
        List<Cancelable> toCancel = new ArrayList<>();
        synchronized (active) {
            for (Cancelable call : active) {
                if (tag.equals(call.tag())) {
                    toCancel.add(call);
                }
            }
        }
        for (Cancelable call : toCancel) {
            call.cancel();
        }
        OkHttpClient c = d();
        for (Call call : c.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : c.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
