/*
 * Lazily created singleton that builds ApiRequest objects. newRequest uses the constructor without
 * a method argument, while both post variants pass 1 as the first argument, with either a null
 * type or the given one.
 */
package com.obtara.easylive.net.callback;

import java.lang.reflect.Type;

public class RequestFactory {

    private static RequestFactory instance;

    public static RequestFactory getInstance() {
        if (instance == null) {
            instance = new RequestFactory();
        }
        return instance;
    }

    public <K> ApiRequest newRequest(String url, Type type, ApiResponseListener<K> listener) {
        return new ApiRequest(url, type, listener);
    }

    public <K> ApiRequest newPostRequest(String url, ApiResponseListener<K> listener) {
        return new ApiRequest(1, url, null, listener);
    }

    public <K> ApiRequest newPostRequestWithType(String url, Type type, ApiResponseListener<K> listener) {
        return new ApiRequest(1, url, type, listener);
    }
}
