// Stand-in for the maker's Volley fork (com.tortavio.volley.toolbox.multipart.UrlEncodingHelper): URL-encodes a text.
package com.tortavio.volley.toolbox.multipart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodingHelper {

    /** The text form-URL-encoded in the given charset; null gives "". */
    public static String encode(String content, String encoding) {
        if (content == null) {
            return "";
        }
        try {
            return URLEncoder.encode(content, encoding != null ? encoding : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
