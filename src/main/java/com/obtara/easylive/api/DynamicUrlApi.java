/*
 * Retrofit declaration for GET calls whose full address comes from the caller. @Url replaces the
 * base path, each map entry becomes a query parameter, and cacheMode and cacheTime travel as
 * request headers.
 */
package com.obtara.easylive.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 统一动态路由获取网络接口
 */
public interface DynamicUrlApi {

    /**
     * @param url       动态路由
     */
    @GET()
    Observable<JsonObject> getJsonResponse(@Url String url, @QueryMap Map<String, String> params, @Header("cacheMode") String cacheMode, @Header("cacheTime") int cacheTime);

    @GET()
    Observable<NewResponse<Object>> getNewResponse(@Url String url, @QueryMap Map<String, String> params, @Header("cacheMode") String cacheMode, @Header("cacheTime") int cacheTime);
}
