// Stand-in for OkGo 2.x (com.lzy.okgo.callback.StringCallback), a library no registry serves: a callback whose result is the answer's text.
package com.lzy.okgo.callback;

import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        String s = com.lzy.okgo.convert.StringConvert.create().convertSuccess(response);
        response.close();
        return s;
    }
}
