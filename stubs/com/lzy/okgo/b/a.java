// Stand-in for OkGo 2.x callback.AbsCallback (obfuscated name com.lzy.okgo.b.a), a library no registry serves: the callback of a request.
package com.lzy.okgo.b;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The steps of a request, in OkGo's order. {@code a(request)} runs on the calling thread before
 * the request is built; {@code a(Response)} on a worker thread; all others on the main thread.
 */
public abstract class a<T> {

    /** onBefore: the request may still be changed here (parameters, headers). */
    public void a(com.lzy.okgo.e.b request) {
    }

    /** convertSuccess: turns the answer into the result; what it throws is reported to onError. */
    public abstract T a(Response response) throws Exception;

    /** onSuccess: the result of a network answer. */
    public abstract void a(T t, Call call, Response response);

    /** onCacheSuccess: the result read from the cache. */
    public void a(T t, Call call) {
    }

    /** onError: the network request failed, or its answer could not be converted. */
    public void a(Call call, Response response, Exception e) {
        com.lzy.okgo.f.c.log(e);
    }

    /** onCacheError: the cache had no usable entry. */
    public void a(Call call, Exception e) {
    }

    /** onAfter: the last step, with the result or the error. */
    public void a(T t, Exception e) {
    }
}
