package com.obtara.easylive.net.okhttp;

import okhttp3.ac;

/**
 * 定义 将返回值转换为字符串的回调类
 *
 */
@Deprecated
public abstract class StringResponseCallback extends BaseApiCallback {
    @Override
    public Object a(ac response) throws Exception {
        return readString(response);
    }

    public String readString(ac response) throws Exception {
        // The body is converted to a string and the response is closed afterwards.
        String s = com.lzy.okgo.c.b.a().b(response);//这里无需处理其他信息，只需要转换为字符串即可
        response.close();
        return s;
    }

}
