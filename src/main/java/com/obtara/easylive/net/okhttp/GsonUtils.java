/*
 * Shares one Gson instance, built on first use, for turning JSON text into objects and objects
 * back into JSON.
 */
package com.obtara.easylive.net.okhttp;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtils {
    /**
     * The holder class is initialised only on the first getGson call, so the Gson is created
     * lazily and only once.
     */
    private static class GsonHolder {
        private static Gson gson = new Gson();
    }

    private static Gson getGson() {
        return GsonUtils.GsonHolder.gson;
    }


    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonIOException, JsonSyntaxException {
        return getGson().fromJson(json, classOfT);
    }

    /**
     * This Type overload handles generic targets; JsonCallback passes the type argument it reads
     * from a generic superclass.
     */
    public static <T> T fromJson(String json, Type classOfT) {
        return getGson().fromJson(json, classOfT);
    }


    public static String toJson(Object src) {
        return getGson().toJson(src);
    }





}
