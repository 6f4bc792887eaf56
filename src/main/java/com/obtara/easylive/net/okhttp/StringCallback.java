package com.obtara.easylive.net.okhttp;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A callback whose result is the reply body as text, handed to {@link #onSuccess}.
 */
@Deprecated
public abstract class StringCallback extends BaseApiCallback<String> {
    @Override
    public String a(Response response) throws Exception {
        // The body can be read only once; the response is closed after reading.
        String s = response.body().string();
        response.close();
        return s;
    }

    @Override
    public void a(String s, Call call, Response response) {
        onSuccess(s, call, response);
    }

    public abstract void onSuccess(String s, Call call, Response response);
}
