/*
 * Retrofit endpoint declarations for live-room, ranking, red-packet, treasure-box, fan-group and
 * short-video calls, each returning an RxJava Observable of NewResponse. Every path is relative to
 * baseUrl, so getVideoTopics requests baseUrl followed by "getvideotopic". The results fit
 * ApiObserver, whose handleResponse passes code 0 data to onSuccess and routes other codes to its
 * error handling.
 */
package com.obtara.easylive.api;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.EntryPoint;
import com.obtara.easylive.model.FansGroupResponseData;
import com.obtara.easylive.model.FreshRankResult;
import com.obtara.easylive.model.HomePageTabInfo;
import com.obtara.easylive.model.MainHotTabFollowPageFollowResult;
import com.obtara.easylive.model.OfficialRankContent;
import com.obtara.easylive.model.OfficialRankContentLinkResult;
import com.obtara.easylive.model.OpenTreasureBoxSuccResult;
import com.obtara.easylive.model.RedPacketInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.model.UserSimpleInfo;
import com.obtara.easylive.model.shortvideo.ShortVideoQiniuSign;
import com.obtara.easylive.model.shortvideo.ShortVideoShareServerConfig;
import com.obtara.easylive.model.shortvideo.ShortVideoTopic;
import com.obtara.easylive.model.shortvideo.VideoInfoEntity;
import com.obtara.easylive.model.user.BaseCommonResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LiveApiService {
    /**
     * Evaluated once, when the interface's fields are first initialized, so a later change to
     * hasAppCredentials does not move these endpoints. With credentials the base is apiHost
     * followed by "/api_openapi.php/"; without, it is apisHost followed by "/api_new.php/". The
     * trailing slash matters because Retrofit rejects a base URL that does not end in "/".
     */
    String baseUrl = (EasyLiveManager.getInstance().hasAppCredentials() ? BaseApi.apiHost + "/api_openapi.php" : BaseApi.apisHost + "/api_new.php") + "/";

    /**
     * 短视频拉取话题列表
     */
    @GET("getvideotopic")
    Observable<NewResponse<ArrayList<ShortVideoTopic>>> getVideoTopics();

    /*********************************多人模式相关***********************************/
    /**
     * 开启多人模式
     */
    @GET("enablemultilive")
    Observable<NewResponse<Object>> enableMultiLive(@Query("sessionid") int sessionid);

    /**
     * 发送红包
     */
    @GET("sendredpacket")
    Observable<NewResponse<BaseCommonResponse>> sendRedPacket(@Query("sessionid") int sessionId,
                                                              @Query("anchorid") int anchorId);

    /**
     * 开启宝箱
     */
    @GET("opentreasurebox")
    Observable<NewResponse<OpenTreasureBoxSuccResult>> openTreasureBox(@Query("userid") int userid,
                                                                       @Query("anchorid") int anchorid,
                                                                       @Query("sessionid") int sessionid,
                                                                       @Query("treasureboxlevel") int treasureboxlevel,
                                                                       @Query("treasureid") int treasureid);

    /**
     * 分类下的排行榜
     *
     * @param neededRankCount rankcount
     */
    @GET("getclassifiedrankbycatagory")
    Observable<NewResponse<FreshRankResult>> getClassifiedRankByCatagory(@Query("num") int neededRankCount,
                                                                         @Query("catagory") int catagory,
                                                                         @Header("cacheTime") long cacheTime,
                                                                         @Header("cacheMode") String cacheMode);

    /**
     * 开启红包
     */
    @GET("openredpacket")
    Observable<NewResponse<RedPacketInfo>> openRedPacket(@Query("sessionid") int sessionid,
                                                         @Query("anchorid") int anchorid,
                                                         @Query("redpacketid") String redpacketid);

    /**
     * 获取关注页关注主播数据
     */
    @GET("getfollowpagedetails")
    Observable<NewResponse<MainHotTabFollowPageFollowResult>> getFollowPageDetails(@Query("num") int needfollowranknum,
                                                                                   @Header("cacheTime") long cacheTime,
                                                                                   @Header("cacheMode") String cacheMode);

    /**
     * 获取排行节目单链接
     */
    @GET("getofficialrankcontentlink")
    Observable<NewResponse<OfficialRankContentLinkResult>> getOfficialRankContentLink(
            @Query("type") int type,
            @Header("cacheMode") String cacheMode
    );

    /**
     * The only POST here: the RequestBody is sent unchanged as the body, sessionid stays in the
     * query string, and the fixed headers declare JSON for both the request and the expected
     * response.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("dataanalyze")
    Observable<NewResponse<Object>> uploadDataAnalyze(@Query("sessionid") int sessionid,
                                                      @Body RequestBody json);

    /**
     * Returns plain strings for the given livetype. The cache headers come before the query
     * parameter in the signature, which does not change the request because Retrofit maps each
     * argument by its annotation, not its position.
     */
    @GET("geticebreakinglist")
    Observable<NewResponse<List<String>>> getIceBreakingList(@Header("cacheTime") long cacheTime,
                                                             @Header("cacheMode") String cacheMode,
                                                             @Query("livetype") int liveType);

    /**
     * Returns the home-page tab definitions; only a cacheMode header is sent, with no cacheTime.
     */
    @GET("getclassifiedcatagories")
    Observable<NewResponse<List<HomePageTabInfo>>> getClassifiedCatagories(@Header("cacheMode") String cacheMode);

    /**
     * 停止多人模式
     */
    @GET("disablemultilive")
    Observable<NewResponse<Object>> disableMultiLive(@Query("sessionid") int sessionid);

    /**
     * 热门榜单卡片
     */
    @GET("sendhotrankcard")
    Observable<NewResponse<Object>> sendHotRankCard(@Query("sessionid") int sessionId,
                                                    @Query("anchorid") int anchorId);

    /**
     * 粉丝团信息
     */
    @GET("getfansgroupdetails")
    Observable<NewResponse<FansGroupResponseData>> getFansGroupDetails(@Query("type") int livetype,
                                                                       @Query("anchorid") int anchorid,
                                                                       @Header("cacheMode") String cacheMode
    );

    /**
     * 获取排行节目单内容
     */
    @GET("getofficialrankcontent")
    Observable<NewResponse<List<OfficialRankContent>>> getOfficialRankContent(
            @Header("cacheMode") String cacheMode
    );

    /**
     * 短视频喜欢
     */
    @GET("likeshortvideo")
    Observable<NewResponse<Object>> likeShortVideo(@Query("videoid") String videoID,
                                                   @Query("targetuserid") String targetUserID);

    /**
     * Fetches the VIP users of one session as SimpleUserInfo records, with no cache headers.
     */
    @GET("getroomviplist")
    Observable<NewResponse<List<SimpleUserInfo>>> getRoomVipList(@Query("sessionid") int sessionId);

    /**
     * 查询关注的主播是否开播
     */
    @GET("isfollowanchorliving")
    Observable<NewResponse<Boolean>> isFollowAnchorLiving(@Header("cacheMode") String cacheMode);

    /**
     * 上报视频播放数据
     */
    @GET("playvideoreport")
    Observable<NewResponse<Object>> reportPlayVideo(@Query("reportdata") String reportData,
                                                   @Query("signature") String signature);

    /**
     * 清除心动值
     */
    @GET("cleanbeckoningvalue")
    Observable<NewResponse<Object>> cleanBeckoningValue(@Query("sessionid") int sessionId);

    /**
     * 获取用户信息
     */
    @GET("getuserfieldsbyidlist")
    Observable<NewResponse<ArrayList<UserSimpleInfo>>> getUserFieldsByIdList(@Query("userids") String userIds);

    /**
     * Lists entry points for an anchor. anchorid is an int here, while shareShortVideo takes it as
     * a String.
     */
    @GET("getentrypoints")
    Observable<NewResponse<ArrayList<EntryPoint>>> getEntryPoints(@Query("anchorid") int anchorid);

    /**
     * @param videoid 短视频id
     */
    @GET("getvideoinfobyid")
    Observable<NewResponse<ArrayList<VideoInfoEntity>>> getVideoInfoById(@Query("videoid") String videoid);

    /**
     * anchorid, videoid and thirdchannel are Strings, so a null value drops that parameter from
     * the URL; curuserid is an int and is always sent.
     */
    @GET("shareshortvideo")
    Observable<NewResponse<ShortVideoShareServerConfig>> shareShortVideo(@Query("anchorid") String anchorid,
                                                             @Query("curuserid") int curuserid,
                                                             @Query("videoid") String videoid,
                                                             @Query("thirdchannel") String thirdchannel);


    /**
     * 获取短视频上传签名
     */
    @GET("getuploadsignature")
    Observable<NewResponse<ShortVideoQiniuSign>> getUploadSignature(@Query("title") String title,
                                                 @Query("topicid") String topicId);

    /**
     * 删除短视频
     */
    @GET("deleteshortvideo")
    Observable<NewResponse<Object>> deleteShortVideo(@Query("videoid") String videoid);

}
