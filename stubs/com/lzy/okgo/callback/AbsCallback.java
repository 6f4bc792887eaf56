// Stand-in for OkGo 2.x (com.lzy.okgo.callback.AbsCallback), a library no registry serves: the callback of a request.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The steps of a request, in OkGo's order. {@code onBefore} runs on the calling thread before
 * the request is built; {@code convertSuccess} on a worker thread; all others on the main thread.
 */
public abstract class AbsCallback<T> {

    /** The request may still be changed here (parameters, headers). */
    public void onBefore(com.lzy.okgo.request.BaseRequest request) {
    }

    /** Turns the answer into the result; what it throws is reported to onError. */
    public abstract T convertSuccess(Response response) throws Exception;

    /** The result of a network answer. */
    public abstract void onSuccess(T t, Call call, Response response);

    /** The result read from the cache. */
    public void onCacheSuccess(T t, Call call) {
    }

    /** The network request failed, or its answer could not be converted. */
    public void onError(Call call, Response response, Exception e) {
        com.lzy.okgo.utils.OkLogger.log(e);
    }

    /** The cache had no usable entry. */
    public void onCacheError(Call call, Exception e) {
    }

    /** The last step, with the result or the error. */
    public void onAfter(T t, Exception e) {
    }
}
