// Stand-in for OkGo 2.x (com.lzy.okgo.request.GetRequest), a library no registry serves: a GET request.
package com.lzy.okgo.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder generateRequest() {
        return new Request.Builder().url(urlWithParams()).get();
    }
}
