// Stand-in for com.tortavio.utils.JNIUtils, the request signing that the original does in native code.
// This plain version hides nothing: both values are computed openly from the arguments.
package com.tortavio.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JNIUtils {

    /**
     * The signature of a request URL: the lower-case hex MD5 of its query parameters (decoded,
     * sorted, joined as {@code k=v} with '&'), leaving out the signing parameters "secret",
     * "seret" and "_userinfo". A URL without a query signs the empty text.
     */
    public static String getSecretKey(String url) {
        return md5Hex(sortedQuery(url));
    }

    /**
     * The user part of the signature, sent as {@code _userinfo}: {@code curuserid=<id>&token=<token>}
     * with both values URL-encoded (a null counts as empty). It is the only trace of the session on
     * Retrofit requests, so the backend stand-in reads the caller from it. The URL is not used.
     */
    public static String getUserInfo(String url, String userId, String token) {
        return "curuserid=" + encode(userId) + "&token=" + encode(token);
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sortedQuery(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return "";
        }
        String query = url.substring(q + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        List<String> pairs = new ArrayList<>();
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (key.equals("secret") || key.equals("seret") || key.equals("_userinfo")) {
                continue;
            }
            pairs.add(key + "=" + value);
        }
        Collections.sort(pairs);
        StringBuilder sb = new StringBuilder();
        for (String pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pair);
        }
        return sb.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
