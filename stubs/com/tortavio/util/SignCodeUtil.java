// Stand-in for com.tortavio.util.SignCodeUtil, a helper of the maker's partner-app SDK that the tree lacks: turns request
// parameters into a signed query string, "k1=v1&k2=v2…&sign=" + MD5 hex of the sorted "k=v" pairs followed by the secret.
package com.tortavio.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class SignCodeUtil {

    public static String getSignCode(Map<String, String> parameters, String secret) {
        TreeMap<String, String> sorted = new TreeMap<>();
        if (parameters != null) {
            sorted.putAll(parameters);
        }
        StringBuilder query = new StringBuilder();
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(value);
            base.append(entry.getKey()).append('=').append(value);
        }
        base.append(secret == null ? "" : secret);
        if (query.length() > 0) {
            query.append('&');
        }
        return query.append("sign=").append(md5Hex(base.toString())).toString();
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
