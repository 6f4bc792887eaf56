/*
 * Callback that reads the response body as a String with OkGo's StringConvert, closes the
 * response, and passes the text to an abstract onSuccess that takes a String.
 */
package com.obtara.easylive.net.okhttp;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 定义 将返回值转换为字符串的回调类
 *
 */
@Deprecated
public abstract class StringResponseCallback extends BaseApiCallback {
    @Override
    public Object convertSuccess(Response response) throws Exception {
        return readString(response);
    }

    public String readString(Response response) throws Exception {
        String s = com.lzy.okgo.convert.StringConvert.create().convertSuccess(response);//这里无需处理其他信息，只需要转换为字符串即可
        // The body has been fully read by now, so closing releases the connection.
        response.close();
        return s;
    }

    @Override
    public void onSuccess(Object s, Call call, Response response) {
        // The cast selects the String overload; cached results arrive here with a null response
        // through BaseApiCallback.
        onSuccess((String) s, call, response);
    }

    public abstract void onSuccess(String s, Call call, Response response);

}
