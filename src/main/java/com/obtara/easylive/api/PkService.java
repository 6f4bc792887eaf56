/*
 * Retrofit declarations for live-room PK: matchmaking, invitations, status polling, ending,
 * punishment, restart, and the gift-config and anchor angel lists. Each call returns an Observable
 * of RetrofitResponse rather than NewResponse, so results do not go through ApiObserver's code
 * switch. Calls carry pkid once a PK exists, or sessionid, curuserid or targetuserid before that.
 */
package com.obtara.easylive.api;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.AnchorAngelInfo;
import com.obtara.easylive.model.GiftHotUpdateConfig;
import com.obtara.easylive.model.PKFriendResponse;
import com.obtara.easylive.model.PKMatchStatusResponse;
import com.obtara.easylive.model.PKStatusInfo;
import com.obtara.easylive.model.user.BaseCommonResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 直播间pk
 */
public interface PkService {
    /**
     * Fixed when the interface is initialized. With app credentials the base is apiHost plus
     * "/api_openapi.php/"; otherwise it is apisHost plus "/apis.php/".
     */
    String baseUrl = (EasyLiveManager.getInstance().hasAppCredentials() ? BaseApi.apiHost + "/api_openapi.php" : BaseApi.apisHost + "/apis.php") + "/";

    /**
     * pk规则
     */
    @GET("getpkrules")
    Observable<RetrofitResponse<String>> getPkRules();

    /**
     * mode is passed through unchanged as a query parameter, and the reply is parsed into
     * GiftHotUpdateConfig.
     */
    @GET("awesomegiftconfigs")
    Observable<RetrofitResponse<GiftHotUpdateConfig>> getAwesomeGiftConfigs(@Query("mode") int mode);

    /**
     * 请求匹配对手
     */
    @GET("requestpkmatch")
    Observable<RetrofitResponse<BaseCommonResponse>> requestPkMatch(@Query("sessionid") int sessionid,
                                       @Query("curuserid") int curuserid);

    /**
     * pk邀请列表
     */
    @GET("getpkinvitationlist")
    Observable<RetrofitResponse<PKFriendResponse>> getPkInvitationList();

    /**
     * Unlike most PK calls, this one is keyed by anchorid rather than by a PK or session id.
     */
    @GET("getanchorangellistnew")
    Observable<RetrofitResponse<AnchorAngelInfo>> getAnchorAngelList(@Query("anchorid") int anchorid);

    /**
     * 匹配准备就绪
     */
    @GET("readypkmatch")
    Observable<RetrofitResponse<BaseCommonResponse>> readyPkMatch(@Query("pkid") int pkid,
                                 @Query("curuserid") int curuserid);

    /**
     * 取消匹配
     */
    @GET("cancelpkmatch")
    Observable<RetrofitResponse<BaseCommonResponse>> cancelPkMatch(@Query("curuserid") int curuserid);

    /**
     * 放弃pk
     */
    @GET("giveuppk")
    Observable<RetrofitResponse<BaseCommonResponse>> giveUpPk(@Query("pkid") int pkid);

    /**
     * 结束pk
     */
    @GET("endpk")
    Observable<RetrofitResponse<BaseCommonResponse>> endPk(@Query("pkid") int pkid);

    /**
     * 结束pk惩罚
     */
    @GET("endpkpunish")
    Observable<RetrofitResponse<BaseCommonResponse>> endPkPunish(@Query("pkid") int pkid);

    /**
     * 同意重新开始pk
     */
    @GET("acceptpkrestart")
    Observable<RetrofitResponse<BaseCommonResponse>> acceptPkRestart(@Query("pkid") int pkid);

    /**
     * 取消重新开始pk
     */
    @GET("cancelpkrestart")
    Observable<RetrofitResponse<BaseCommonResponse>> cancelPkRestart(@Query("pkid") int pkid);

    /**
     * 邀请
     */
    @GET("inviteforpk")
    Observable<RetrofitResponse<BaseCommonResponse>> inviteForPk(@Query("targetuserid") int targetuserid);

    /**
     * 撤销邀请
     */
    @GET("cancelpkinvitation")
    Observable<RetrofitResponse<BaseCommonResponse>> cancelPkInvitation(@Query("targetuserid") int targetuserid);

    /**
     * 同意邀请
     */
    @GET("acceptpkinvitation")
    Observable<RetrofitResponse<BaseCommonResponse>> acceptPkInvitation(@Query("targetuserid") int targetuserid);

    /**
     * 拉取pk状态
     */
    @GET("getpkstatus")
    Observable<RetrofitResponse<PKStatusInfo>> getPkStatus(@Query("sessionid") int sessionid);

    /**
     * 拉取pk匹配状态
     */
    @GET("pkmatchstatus")
    Observable<RetrofitResponse<PKMatchStatusResponse>> getPkMatchStatus(@Query("sessionid") int sessionid);

    /**
     * 同步pk已进行时间
     */
    @GET("syncpkpasstime")
    Observable<RetrofitResponse<BaseCommonResponse>> syncPkPassTime(@Query("pkid") int pkid);

    /**
     * Like the ending, punishment and restart calls, this takes only pkid and returns the generic
     * BaseCommonResponse, so success is read from that wrapper rather than from a typed payload.
     */
    @GET("usepkpunishprop")
    Observable<RetrofitResponse<BaseCommonResponse>> usePkPunishProp(@Query("pkid") int pkid);

}
