/*
 * Retrofit service for a user's profile content: works, gallery photos, short videos, reports,
 * nearby info and the audio room introduction. Most calls are GETs with query parameters, and
 * uploadGallery is the only multipart POST. All of them return RetrofitResponse, so they fit
 * ApiObserver2.
 */
package com.obtara.easylive.api;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.AudioLiveRoomInfo;
import com.obtara.easylive.model.FreshRankResult;
import com.obtara.easylive.model.auth.UploadPhotoResult;
import com.obtara.easylive.model.personal.PersonalProductInfos;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.model.user.GalleryListResult;
import com.obtara.easylive.model.user.ShortVideoResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserWorkApi {

    /**
     * Unlike GiftApi, the host is always apiHost; only the script switches between api_openapi.php
     * and api.php, depending on app credentials.
     */
    String baseUrl = BaseApi.apiHost + (EasyLiveManager.getInstance().hasAppCredentials() ? "/api_openapi.php" : "/api.php") + "/";

    @GET("getuserwork")
    Observable<RetrofitResponse<PersonalProductInfos>> getUserWork(@Query("targetuserid") int targetUserId);

    /**
     * start and num page the gallery; getMyVideo uses the same four-parameter shape.
     */
    @GET("getgallery")
    Observable<RetrofitResponse<GalleryListResult>> getGallery(@Query("targetuserid") int targetUserId, @Query("curuserid") int curUserId,
                                                               @Query("start") int start, @Query("num") int num);

    @GET("illegalityreport")
    Observable<RetrofitResponse<BaseCommonResponse>> reportIllegality(@Query("targetid") int targetid,
                                                                      @Query("type") int type,
                                                                      @Query("index") int index,
                                                                      @Query("reason") String reason);

    @GET("updateaudioroomintroduce")
    Observable<RetrofitResponse<BaseCommonResponse>> updateAudioRoomIntroduce(@Query("anchorid") int anchorId, @Query("content") String content);

    @GET("getnearbyinfo")
    Observable<RetrofitResponse<FreshRankResult>> getNearbyInfo(@Query("longitude") Double longitude,
                                                                @Query("latitude") Double latitude,
                                                                @Header("cacheTime") long cacheTime,
                                                                @Header("cacheMode") String cacheMode);

    @GET("deletegallery")
    Observable<RetrofitResponse<BaseCommonResponse>> deleteGallery(@Query("photoid") String photoId);

    @Multipart
    @POST("uploadgallery")
    Observable<RetrofitResponse<UploadPhotoResult>> uploadGallery(@Part MultipartBody.Part body);

    @GET("getaudioroomintroduce")
    Observable<RetrofitResponse<AudioLiveRoomInfo>> getAudioRoomIntroduce(@Query("anchorid") int anchorId);

    @GET("getmyvideo")
    Observable<RetrofitResponse<ShortVideoResponse>> getMyVideo(@Query("targetuserid") int targetUserId, @Query("curuserid") int curUserId,
                                                                @Query("start") int start, @Query("num") int num);

    /**
     * deletemyvideo, commendmyvideo and cancelcommendmyvideo each take only the video id, as a
     * String.
     */
    @GET("deletemyvideo")
    Observable<RetrofitResponse<BaseCommonResponse>> deleteMyVideo(@Query("videoid") String videoId);

    @GET("commendmyvideo")
    Observable<RetrofitResponse<BaseCommonResponse>> commendMyVideo(@Query("videoid") String videoId);

    @GET("cancelcommendmyvideo")
    Observable<RetrofitResponse<BaseCommonResponse>> cancelCommendMyVideo(@Query("videoid") String videoId);
}
