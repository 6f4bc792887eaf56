package com.obtara.easylive.net.okhttp;

import com.tortavio.volley.toolbox.Volley;
import com.obtara.easylive.api.CommonParams;

/**
 * 基础类
 *
 */
@Deprecated
public abstract class BaseApiCallback<T> extends com.lzy.okgo.b.a<T> {
    /**
     * Each request gets the common parameters plus a "_seqid" built from the app start time and a
     * shared counter.
     */
    @Override
    public void a(com.lzy.okgo.e.b request) {
        super.a(request);
        request.a(CommonParams.getAllParams());
        request.a("_seqid", Volley.APPSTARTTIME + Volley.getAndIncrement());
    }

    @Override
    public void a(T t, okhttp3.Call call) {
        // Forwards to the three-argument handler with a null response.
        a(t, call, null);
    }

    @Override
    public void a(okhttp3.Call call, Exception e) {
        a(call, null, e);
    }


}
