// Stand-in for OkGo 2.x (com.lzy.okgo.callback.StringCallback), a library no registry serves: a callback whose result is the answer's text.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback extends com.lzy.okgo.b.a<String> {

    @Override
    public String a(Response response) throws Exception {
        String s = com.lzy.okgo.c.b.a().b(response);
        response.close();
        return s;
    }

    @Override
    public void a(String s, Call call, Response response) {
        onSuccess(s, call, response);
    }

    @Override
    public void a(Call call, Response response, Exception e) {
        onError(call, response, e);
    }

    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
        com.lzy.okgo.f.c.log(e);
    }
}
