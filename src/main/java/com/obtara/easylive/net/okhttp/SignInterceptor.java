package com.obtara.easylive.net.okhttp;

import com.tortavio.utils.JNIUtils;
import com.obtara.easylive.api.CommonParams;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;
import okhttp3.v;

/**
 * 验证签名
 */
public class SignInterceptor implements v {
    @Override
    public ac a(v.a chain) throws IOException {
        aa request = chain.a();
        aa.a requestBuilder = request.f();
        u.a url = request.a().p();

        // jni获得用户信息
        String reqType = request.a().toString();
        // Requests to the stream gateway host go through unchanged.
        if (!reqType.contains("gateway.stream-service.example")) {

            // The secret is added first, so the URL passed to getUserInfo already contains it.
            url.a("secret", JNIUtils.getSecretKey(reqType));
            url.a("_userinfo", JNIUtils.getUserInfo(url.c().a().toString(), String.valueOf(CommonParams.getUserId()),
                    CommonParams.getToken()));

            requestBuilder.a(url.c());

            request = requestBuilder.b();
        }
        return chain.a(request);
    }
}
