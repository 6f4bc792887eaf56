/*
 * OkHttp interceptor that rewrites a path-style address such as ".../api.php/getinfo?uid=1" into
 * ".../api.php?ac=getinfo&uid=1" before sending. Addresses without ".php/" pass through unchanged.
 */
package com.obtara.easylive.api;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor for php style uri conversion.
 */

public class PhpPathInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        if (url.contains(".php/")) {
            int acIndex = url.indexOf(".php") + 4;
            // indexOf returns -1 when there is no '?', so +1 gives 0 and the end of the URL is
            // used instead. Then acName is "/getinfo", and ac drops only the leading slash.
            int acLastIndex = url.indexOf("?") + 1;
            acLastIndex = acLastIndex > 0 ? acLastIndex : url.length();

            String acName = url.substring(acIndex, acLastIndex);
            String ac = acName.substring(1, acName.length() - 1);
            String preFix = url.substring(0, acIndex);
            String extra = "";
            if (acLastIndex == url.length()) {
                ac = acName.substring(1, acName.length());
            } else {
                extra = "&" + url.substring(acLastIndex);
            }
            url = preFix + "?ac=" + ac + extra;
            HttpUrl httpUrl = HttpUrl.parse(url);
            request = request.newBuilder().url(httpUrl).build();
        }
        return chain.proceed(request);
    }
}
