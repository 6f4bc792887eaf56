// Stand-in for OkGo 2.x (com.lzy.okgo.request.GetRequest), a library no registry serves: the readable name of com.lzy.okgo.e.c.
package com.lzy.okgo.request;

public class GetRequest extends com.lzy.okgo.e.c {
    public GetRequest(String url) {
        super(url);
    }
}
