// Stand-in for OkGo 2.x (com.lzy.okgo.convert.StringConvert), a library no registry serves: reads an answer as text.
package com.lzy.okgo.convert;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class StringConvert {
    private static final StringConvert INSTANCE = new StringConvert();

    public static StringConvert create() {
        return INSTANCE;
    }

    /** The body as text in its declared charset (UTF-8 by default); "" without a body. */
    public String convertSuccess(Response response) throws Exception {
        ResponseBody body = response.body();
        return body != null ? body.string() : "";
    }
}
