/*
 * Owns the app's shared Volley request queue, created lazily with a disk cache and a network stack
 * whose URLs pass through SignedUrlRewriter. addRequest tags each request and attaches the common
 * auth parameters before queuing it. cancelAll cancels by tag across the queue, GlobalExecutor and
 * OkGo, and must run on the main thread.
 */
package com.obtara.easylive.global;

import android.os.Looper;

import com.tortavio.volley.GlobalExecutor;
import com.tortavio.volley.Request;
import com.tortavio.volley.RequestQueue;
import com.tortavio.volley.cache.DiskBasedCache;
import com.tortavio.volley.misc.Utils;
import com.tortavio.volley.toolbox.BasicNetwork;
import com.tortavio.volley.toolbox.http.AbstractHttpStack;
import com.tortavio.volley.toolbox.http.HttpClientStack;
import com.tortavio.volley.toolbox.http.HurlStack;
import com.lzy.okgo.OkGo;
import com.obtara.easylive.api.CommonParams;
import com.obtara.easylive.api.signing.SignedUrlRewriter;
import com.obtara.easylive.utils.AppContextHolder;

/**
 * Volley请求队列管理
 */
public class RequestManager {

    public static RequestQueue requestQueue;

    /**
     * @return Instance of the {@link RequestQueue}.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = createRequestQueue();
        }

        return requestQueue;
    }

    public static RequestQueue createRequestQueue() {
        AbstractHttpStack stack = null;
        // The stack class is chosen by Utils.hasHoneycomb; either stack gets the same URL
        // rewriter.
        if (Utils.hasHoneycomb()) {
            stack = new HurlStack();
        } else {
            stack = new HttpClientStack();
        }

        stack.setUrlRewriter(new SignedUrlRewriter());
        BasicNetwork network = new BasicNetwork(stack);

        // The cache lives in a "volley" disk cache directory. The queue is started here, so
        // callers get a queue that is already processing.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(Utils.getDiskCacheDir(AppContextHolder.getContext(), "volley")), network);
        queue.start();
        return queue;
    }

    public static void addRequest(Request<?> request, Object tag) {
        // A null tag becomes ""; tags are stored as strings, so cancelAll matches them by
        // toString.
        request.setTag(tag != null ? tag.toString() : "");
        request.setParams(CommonParams.getAuthParams());
        getRequestQueue().add(request);
    }

    public static void cancelAll(Object tag) {
        // A null tag, or a call from any thread other than the main looper's, throws a
        // RuntimeException before anything is cancelled.
        if (tag == null) {
            throw new RuntimeException("cancelAllRequests -> tag is null");
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("cancelAllRequest should run in UI Thread.");
        }

        String tag2 = tag.toString();
        getRequestQueue().cancelAll(tag2);
        GlobalExecutor.cancel(tag2);
        // OkGo is cancelled with the original tag object, while the queue and GlobalExecutor use
        // its string form.
        OkGo.getInstance().cancelTag(tag);
    }

}
