/*
 * OkHttp interceptor that works like LegacySignInterceptor but names the first parameter secret.
 * It adds it and _userinfo from JNIUtils and CommonParams to every request whose URL does not
 * contain the gateway host string.
 */
package com.obtara.easylive.net.okhttp;

import com.tortavio.utils.JNIUtils;
import com.obtara.easylive.api.CommonParams;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * 验证签名
 */
public class SignInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        HttpUrl.Builder url = request.url().newBuilder();

        // jni获得用户信息
        String reqType = request.url().toString();
        if (!reqType.contains("gateway.stream-service.example")) {

            url.addQueryParameter("secret", JNIUtils.getSecretKey(reqType));
            // The URL passed here already includes the secret parameter, so both adds must stay in
            // this order.
            url.addQueryParameter("_userinfo", JNIUtils.getUserInfo(url.build().url().toString(), String.valueOf(CommonParams.getUserId()),
                    CommonParams.getToken()));

            requestBuilder.url(url.build());

            request = requestBuilder.build();
        }
        return chain.proceed(request);
    }
}
