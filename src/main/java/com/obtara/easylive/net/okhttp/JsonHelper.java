package com.obtara.easylive.net.okhttp;

/**
 * JSON text of plain objects and collections.
 */
public class JsonHelper {
    public static String toJson(Object src) {
        return GsonUtils.toJson(src);
    }
}
