/*
 * Retrofit service for short video lists, both general and from followed users, each paged by the
 * start and num query parameters and wrapped in NewResponse.
 */
package com.obtara.easylive.api;

import com.obtara.easylive.model.shortvideo.VideoInfoEntity;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShortVideoApi {

    @GET("getshortvideolist")
    Observable<NewResponse<ArrayList<VideoInfoEntity>>> getShortVideoList(@Query("start") int start, @Query("num") int num);

    @GET("getfollowuservideo")
    Observable<NewResponse<ArrayList<VideoInfoEntity>>> getFollowUserVideo(@Query("start") int start, @Query("num") int num);
}
