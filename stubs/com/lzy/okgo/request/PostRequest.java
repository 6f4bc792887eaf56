// Stand-in for OkGo 2.x (com.lzy.okgo.request.PostRequest), a library no registry serves: the readable name of com.lzy.okgo.e.d.
package com.lzy.okgo.request;

public class PostRequest extends com.lzy.okgo.e.d {
    public PostRequest(String url) {
        super(url);
    }
}
