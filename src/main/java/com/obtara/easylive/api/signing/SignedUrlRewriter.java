/*
 * Appends the device parameters and two query values computed by native code to a request URL, for
 * use as an HttpStack URL rewriter.
 */
package com.obtara.easylive.api.signing;

import com.tortavio.utils.JNIUtils;
import com.tortavio.volley.toolbox.http.HttpStack;
import com.obtara.easylive.api.CommonParams;
import com.obtara.easylive.global.UserSession;

/**
 * 为 url 签名，add signature 到 url
 */
@Deprecated
public class SignedUrlRewriter implements HttpStack.UrlRewriter {
    @Override
    public String rewriteUrl(String url) {
        StringBuilder sb = new StringBuilder(url);
        sb.append(CommonParams.encodeParams(CommonParams.getDeviceParams()));
        appendSignature(sb);
        return sb.toString();
    }

    /**
     * Appends both values in place and also returns the whole builder contents as a string.
     */
    public static String appendSignature(StringBuilder stringBuilder) {

        // Order matters: the _userinfo value is computed over the builder after the seret pair is
        // added, so swapping these two appends changes what both calls receive.
        stringBuilder.append("&seret=" + JNIUtils.getSecretKey(stringBuilder.toString()));
        stringBuilder.append("&_userinfo=" + JNIUtils.getUserInfo(stringBuilder.toString(),
                "" + UserSession.getUserInfo().getUserId(), UserSession.getUserInfo().getToken()));

        return stringBuilder.toString();
    }

}
