/*
 * Retrofit declarations for the live-room service: checking whether a session has ended, paging
 * playback lists, listing live topics and audio-room backgrounds, and fetching the fresh,
 * discovery, audio-hot and audio-live lists. Each call returns an Observable of RetrofitResponse.
 * The ranking and list calls take num as a query parameter and send cacheTime and cacheMode as
 * request headers. getPlaybackList pages with offset and num instead.
 */
package com.obtara.easylive.api;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.AudioLivePrepareBgItem;
import com.obtara.easylive.model.FreshRankResult;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.Topic;
import com.obtara.easylive.model.personal.RoomInfosModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * 直播间相关接口
 */
public interface RoomService {
    /**
     * Fixed once when the interface is initialized: apiHost followed by "/api_openapi.php/" when
     * app credentials exist, otherwise by "/api_room.php/". The host is apiHost in both cases,
     * unlike PkService and LiveApiService, which switch to apisHost without credentials. The
     * trailing slash lets Retrofit append relative paths such as "verifyroom".
     */
    String baseUrl = BaseApi.apiHost + (EasyLiveManager.getInstance().hasAppCredentials() ? "/api_openapi.php" : "/api_room.php") + "/";


    /**
     * 普通直播间 · 验证直播是否终止
     */
    @GET("verifyroom")
    Observable<RetrofitResponse<SessionInfo>> verifyRoom(@Query("anchorid") int anchorId,
                                                         @Query("sessionid") int sessionId);


    /**
     * 普通直播间 · 回放列表
     */
    @GET("getplaybacklist")
    Observable<RetrofitResponse<RoomInfosModel>> getPlaybackList(@Query("userid") int userid,
                                                                 @Query("offset") int offset,
                                                                 @Query("num") int num);

    /**
     * 音频直播 · 热门排行列表
     */
    @GET("getaudiohotrank")
    Observable<RetrofitResponse<FreshRankResult>> getAudioHotRank(@Query("num") int num,
                                                                  @Header("cacheTime") long cacheTime,
                                                                  @Header("cacheMode") String cacheMode);

    /**
     * 普通直播间 · 直播话题列表
     */
    @GET("getlivetopiclist")
    Observable<RetrofitResponse<List<Topic>>> getLiveTopicList();

    /**
     * 音频直播 · 直播列表
     */
    @GET("getaudiolivelist")
    Observable<RetrofitResponse<FreshRankResult>> getAudioLiveList(@Query("num") int num,
                                                                   @Header("cacheTime") long cacheTime,
                                                                   @Header("cacheMode") String cacheMode);

    /**
     * 最新排行
     */
    @GET("getfreshrank")
    Observable<RetrofitResponse<FreshRankResult>> getFreshRank(@Query("num") int num,
                                                               @Header("cacheTime") long cacheTime,
                                                               @Header("cacheMode") String cacheMode);

    /**
     * 发现页直播
     */
    @GET("getdiscoveryliving")
    Observable<RetrofitResponse<FreshRankResult>> getDiscoveryLiving(@Query("num") int num,
                                                                     @Header("cacheTime") long cacheTime,
                                                                     @Header("cacheMode") String cacheMode);


    /**
     * 音频直播 · 准备页面背景列表
     */
    @GET("getaudioroombgimgs")
    Observable<RetrofitResponse<List<AudioLivePrepareBgItem>>> getAudioRoomBgImgs();

}
