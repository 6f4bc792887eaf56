package com.obtara.easylive.net.okhttp;

import okhttp3.Response;

/**
 * A callback whose result is the reply body as text, handed to {@link #onSuccess}.
 */
@Deprecated
public abstract class StringCallback extends BaseApiCallback<String> {
    @Override
    public String convertSuccess(Response response) throws Exception {
        // The body can be read only once; the response is closed after reading.
        String s = response.body().string();
        response.close();
        return s;
    }
}
