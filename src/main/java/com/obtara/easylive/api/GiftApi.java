/*
 * Retrofit service for gift calls: the bag gift list, sending gifts with or without a draw flag,
 * the v3 gift list, barrages and song gift info. Every method returns an Observable of
 * RetrofitResponse, which fits ApiObserver2 for result handling.
 */
package com.obtara.easylive.api;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.BagLiveGift;
import com.obtara.easylive.model.BarrageResultModel;
import com.obtara.easylive.model.Gift3TryPlayResult;
import com.obtara.easylive.model.LiveGift;
import com.obtara.easylive.model.SendGiftResult;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface GiftApi {

    /**
     * Computed once when the interface is initialized. With app credentials it uses apiHost plus
     * the openapi script; otherwise it uses apisHost plus apis.php. The trailing slash lets
     * Retrofit resolve the relative endpoint names after the script name.
     */
    String baseUrl = (EasyLiveManager.getInstance().hasAppCredentials() ? BaseApi.apiHost + "/api_openapi.php" : BaseApi.apisHost + "/apis.php") + "/";

    @GET("getbaggiftlist")
    Observable<RetrofitResponse<List<BagLiveGift>>> getBagGiftList(@Query("anchorid") int anchorId,
                                                                   @Query("curanchorid") int curAnchorId);


    /**
     * Query keys differ from the parameter names here: giftnum takes baggiftnum, iscombo takes
     * comboNum and pkid takes siteIndex.
     */
    @GET("givegiftincbliveroom")
    Observable<RetrofitResponse<SendGiftResult>> sendGift( @Query("sessionid") int sessionId
            ,@Query("giftid") int giftId
            ,@Query("giftnum") int baggiftnum
            ,@Query("iscombo") int comboNum
            ,@Query("songid") long songid
            ,@Query("targetuserid") int targetUserId
            ,@Query("baggiftid") int baggiftid
            ,@Query("pkid") int siteIndex
            ,@Query("seatuserid") int seatuserid
    );
    /**
     * Same endpoint and parameters as sendGift, plus isdrawgift.
     */
    @GET("givegiftincbliveroom")
    Observable<RetrofitResponse<SendGiftResult>> sendGiftWithDrawFlag( @Query("sessionid") int sessionId
            ,@Query("giftid") int giftId
            ,@Query("giftnum") int baggiftnum
            ,@Query("iscombo") int comboNum
            ,@Query("songid") long songid
            ,@Query("targetuserid") int targetUserId
            ,@Query("baggiftid") int baggiftid
            ,@Query("pkid") int siteIndex
            ,@Query("seatuserid") int seatuserid
            ,@Query("isdrawgift") int isDrawGift
    );

    /**
     * cacheTime and cacheMode go out as request headers, not as query parameters.
     */
    @GET("getgiftlistv3")
    Observable<RetrofitResponse<Gift3TryPlayResult>> getGiftListV3(@Query("anchorid") int anchorId
            , @Query("curanchorid") int curAnchorId
            , @Query("livetype") int livetype
            , @Header("cacheTime") long cacheTime
            , @Header("cacheMode") String cacheMode);

    /**
     * The status query key is filled from isMultiLive.
     */
    @GET("sendbarrage")
    Observable<RetrofitResponse<BarrageResultModel>> sendBarrage(@Query("targetuserid") int targetuserid,
                                                                 @Query("sessionid") int sessionid,
                                                                 @Query("msg_body") String msgBody,
                                                                 @Query("status") int isMultiLive
    );

    @GET("getsonggiftinfo")
    Observable<RetrofitResponse<LiveGift>> getSongGiftInfo(@Header("cacheTime") long cacheTime
            , @Header("cacheMode") String cacheMode);
}
