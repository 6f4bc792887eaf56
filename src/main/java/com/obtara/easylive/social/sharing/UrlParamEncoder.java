package com.obtara.easylive.social.sharing;

import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;

/**
 * Encodes a value for use inside a share URL (UTF-8 form encoding).
 */
public class UrlParamEncoder {
    public static String encode(String value) {
        return value == null ? "" : UrlEncodingHelper.encode(value, "UTF-8");
    }
}
