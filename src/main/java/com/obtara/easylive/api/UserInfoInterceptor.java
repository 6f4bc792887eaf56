/*
 * Appends the device query string to requests whose ac query parameter is getuserinfo or
 * givegiftincbliveroom, and passes all other requests through unchanged.
 */
package com.obtara.easylive.api;

import android.net.Uri;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserInfoInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String urlStr = chain.request().url().toString();
        Uri uri = Uri.parse(urlStr);
        String ac = uri.getQueryParameter("ac");
        // A missing ac parameter yields null, which matches neither name.
        if (!"getuserinfo".equals(ac) && !"givegiftincbliveroom".equals(ac)) {
            return chain.proceed(chain.request());
        }

        // Since ac was found, the URL already has a query, so the '&'-prefixed suffix joins it as
        // extra parameters.
        HttpUrl url = HttpUrl.parse(urlStr + DeviceInfoManager.getInstance().getDeviceQuery());
        Request request = chain.request()
                .newBuilder()
                .url(url)
                .build();
        return chain.proceed(request);
    }
}
