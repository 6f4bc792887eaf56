/*
 * Base OkGo callback that adds the shared common parameters and a _seqid to each request before it
 * is sent, and sends cached results through the normal success and error handlers.
 */
package com.obtara.easylive.net.okhttp;

import com.tortavio.volley.toolbox.Volley;
import com.obtara.easylive.api.CommonParams;

/**
 * 基础类
 *
 */
@Deprecated
public abstract class BaseApiCallback<T> extends com.lzy.okgo.callback.AbsCallback<T> {
    @Override
    public void onBefore(com.lzy.okgo.request.BaseRequest request) {
        super.onBefore(request);
        request.params(CommonParams.getAllParams());
        // _seqid joins Volley.APPSTARTTIME with the value from Volley.getAndIncrement(), so ids
        // from one app run differ between requests.
        request.params("_seqid", Volley.APPSTARTTIME + Volley.getAndIncrement());
    }

    @Override
    public void onCacheSuccess(T t, okhttp3.Call call) {
        // Cache hits reuse onSuccess with a null Response, so subclasses must not rely on a
        // response there.
        onSuccess(t, call, null);
    }

    @Override
    public void onCacheError(okhttp3.Call call, Exception e) {
        onError(call, null, e);
    }


}
