// Stand-in for the maker's Volley fork (com.tortavio.volley.Response): a parsed result or an error, and the listener types.
package com.tortavio.volley;

import com.tortavio.volley.error.VolleyError;

public class Response<T> {

    /** Receives a parsed result on the main thread. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives an error on the main thread. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
