// Stand-in for OkGo 2.x request.GetRequest (obfuscated name com.lzy.okgo.e.c), a library no registry serves: a GET request.
package com.lzy.okgo.e;

import okhttp3.Request;

public class c extends b<c> {
    public c(String url) {
        super(url);
    }

    @Override
    protected Request.Builder generateRequest() {
        return new Request.Builder().url(urlWithParams()).get();
    }
}
