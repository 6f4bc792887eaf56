/*
 * Retrofit service with a single call that ends a multi-person live session; unlike the
 * RetrofitResponse services, its reply is wrapped in NewResponse.
 */
package com.obtara.easylive.api;

import com.obtara.easylive.EasyLiveManager;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MultiLiveService {

    /**
     * Chooses the same host and script as GiftApi's baseUrl, evaluated once at interface
     * initialization.
     */
    String baseUrl = (EasyLiveManager.getInstance().hasAppCredentials() ? BaseApi.apiHost + "/api_openapi.php" : BaseApi.apisHost + "/apis.php") + "/";

    @GET("endmultilive")
    Observable<NewResponse<String>> endMultiLive(@Query("sessionid") int sessionId,
                                                 @Query("anchorid") int anchorId,
                                                 @Query("targetid") int targetId,
                                                 @Query("guestoffline") int guestoffline);
}
