// Stand-in for OkGo 2.x convert.StringConvert (obfuscated name com.lzy.okgo.c.b), a library no registry serves: reads an answer as text.
package com.lzy.okgo.c;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class b {
    private static final b INSTANCE = new b();

    /** create(). */
    public static b a() {
        return INSTANCE;
    }

    /** convertSuccess(Response): the body as text in its declared charset (UTF-8 by default); "" without a body. */
    public String b(Response response) throws Exception {
        ResponseBody body = response.body();
        return body != null ? body.string() : "";
    }
}
