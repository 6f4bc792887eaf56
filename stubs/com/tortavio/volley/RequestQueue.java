// Stand-in for the maker's Volley fork (com.tortavio.volley.RequestQueue): runs requests on worker threads, answers on the main thread.
package com.tortavio.volley;

import android.os.Handler;
import android.os.Looper;

import com.tortavio.volley.error.ParseError;
import com.tortavio.volley.error.VolleyError;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private static final int DEFAULT_THREAD_POOL_SIZE = 4;

    private final Cache cache;
    private final Network network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PriorityBlockingQueue<Request<?>> waiting = new PriorityBlockingQueue<>();
    private final Set<Request<?>> current = new HashSet<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final Thread[] dispatchers;

    public RequestQueue(Cache cache, Network network) {
        this(cache, network, DEFAULT_THREAD_POOL_SIZE);
    }

    public RequestQueue(Cache cache, Network network, int threads) {
        this.cache = cache;
        this.network = network;
        this.dispatchers = new Thread[threads];
    }

    /** Starts the worker threads (stopping any started before). */
    public void start() {
        stop();
        for (int i = 0; i < dispatchers.length; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    dispatchLoop();
                }
            }, "Volley-Network-" + i);
            t.setDaemon(true);
            dispatchers[i] = t;
            t.start();
        }
    }

    public void stop() {
        for (int i = 0; i < dispatchers.length; i++) {
            if (dispatchers[i] != null) {
                dispatchers[i].interrupt();
                dispatchers[i] = null;
            }
        }
    }

    public Cache getCache() {
        return cache;
    }

    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this, sequence.incrementAndGet());
        synchronized (current) {
            current.add(request);
        }
        waiting.add(request);
        return request;
    }

    /** Cancels every request added with an equal tag. */
    public void cancelAll(Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        synchronized (current) {
            for (Request<?> request : current) {
                if (tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    void finish(Request<?> request) {
        synchronized (current) {
            current.remove(request);
        }
    }

    private void dispatchLoop() {
        while (!Thread.currentThread().isInterrupted()) {
            Request<?> request;
            try {
                request = waiting.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                process(request);
            } catch (Throwable t) {
                VolleyLog.e(t, "Unhandled exception %s", t.toString());
                post(request, null, new VolleyError(t));
            }
        }
    }

    private void process(Request<?> request) {
        if (request.isCanceled()) {
            request.finish();
            return;
        }
        Cache.Entry entry = null;
        if (request.shouldCache() && cache != null) {
            entry = cache.get(request.getCacheKey());
            if (entry != null && !entry.isExpired()) {
                Response<?> cached = parse(request, new NetworkResponse(200, entry.data, entry.responseHeaders, false));
                if (cached.isSuccess()) {
                    post(request, cached, null);
                    return;
                }
            }
        }
        request.setCacheEntry(entry);
        NetworkResponse networkResponse;
        try {
            networkResponse = network.performRequest(request);
        } catch (VolleyError error) {
            post(request, null, error);
            return;
        }
        if (networkResponse.notModified && entry != null) {
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(entry.responseHeaders);
            headers.putAll(networkResponse.headers);
            networkResponse = new NetworkResponse(200, entry.data, headers, true);
        }
        Response<?> response = parse(request, networkResponse);
        if (response.isSuccess() && request.shouldCache() && cache != null && response.cacheEntry != null) {
            cache.put(request.getCacheKey(), response.cacheEntry);
        }
        post(request, response, null);
    }

    private static Response<?> parse(Request<?> request, NetworkResponse networkResponse) {
        try {
            Response<?> response = request.parseNetworkResponse(networkResponse);
            return response != null ? response : Response.error(new ParseError("no result"));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    private void post(final Request<?> request, final Response<?> response, final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(request, response, error);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Request request, Response<?> response, VolleyError error) {
        try {
            if (request.isCanceled()) {
                return;
            }
            if (response != null && response.isSuccess()) {
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response != null ? response.error : error);
            }
        } finally {
            request.finish();
        }
    }
}
