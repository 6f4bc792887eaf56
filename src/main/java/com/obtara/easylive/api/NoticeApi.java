/*
 * Builds a Retrofit client for the user-notice endpoint. Its base is apiHost plus
 * "/api_openapi.php/" or "/api.php/", depending on hasAppCredentials.
 */
package com.obtara.easylive.api;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.dao.NoticeMessage;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.http.GET;

public class NoticeApi extends BaseApi {
    private static NoticeService service;

    /**
     * Each call builds a new Retrofit client under the class lock and replaces the static service,
     * so every caller gets a fresh instance.
     */
    public static NoticeService getService() {
        synchronized (NoticeApi.class) {
            Retrofit client = RetrofitFactory.createRetrofit(NoticeService.baseUrl);
            service = client.create(NoticeService.class);
        }
        return service;
    }

    public interface NoticeService {
        String baseUrl = apiHost + (EasyLiveManager.getInstance().hasAppCredentials() ?
                "/api_openapi.php" : "/api.php") + "/";

        @GET("getusernotice")
        Observable<RetrofitResponse<List<NoticeMessage>>> getUserNotices();

    }
}
