/*
 * Issues the live-room requests: gifts, world broadcasts, recommendations, starting, readying and
 * ending a session, push-address lookup and replacement, replay reporting, relationship data and
 * video props. Each method builds an OkGo GET tagged with the caller's object, so callers can
 * cancel by that tag. Every method except fetchChannelUrl picks its URL through a BaseApi helper
 * (liveUrl, roomUrl or apiUrl) and hands the parsed result to the listener through JsonCallback.
 * Every call except fetchChannelUrl and the prop list asks for NO_CACHE.
 */
package com.obtara.easylive.api;

import com.tortavio.volley.Response;
import com.tortavio.volley.error.VolleyError;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.obtara.easylive.model.ActivityConfigs;
import com.obtara.easylive.model.BarrageResultModel;
import com.obtara.easylive.model.ErrorModel;
import com.obtara.easylive.model.RecommendModel;
import com.obtara.easylive.model.RelationRankModel;
import com.obtara.easylive.model.RelationshipInfo;
import com.obtara.easylive.model.Rtmp;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.okhttp.JsonCallback;
import com.obtara.easylive.ui.widget.sticker.StickerItem;

import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;

public class LiveApi extends BaseApi {
    public static final String TAG = "ag";

    // 发放礼物
    public void giveGift(Object object, int anchorId, int sessionId, int giftId, String itemId, int giftNum, int isCombo, int targetUserId, final ApiResponseListener listener) {
        // Gift and broadcast requests go through liveUrl, while the session lifecycle calls below
        // use roomUrl.
        String url = liveUrl("givegiftincbliveroom");
        // The GetRequest is kept in a variable so DeviceInfoManager can act on it before tag and
        // the gift parameters are chained on. startLive and startLiveWithBgImage follow the same
        // order.
        GetRequest request = OkGo.get(url);
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.tag(object)
                .params("sessionid", sessionId)
                .params("anchorid", anchorId)
                .params("giftid", giftId)
                .params("itemid", itemId)
                .params("giftnum", giftNum)
                .params("iscombo", isCombo)
                .params("targetuserid", targetUserId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    // 发送世界广播
    public void sendWorldBroadcast(Object object, final int targetUserId, int sessionId, final String msgBody, int status, final ApiResponseListener<BarrageResultModel> listener) {
        // The broadcast text is passed as msg_body exactly as received, together with the target
        // user and status. No length or emptiness check is made here.
        String url = liveUrl("sendworldbroadcast");
        OkGo.get(url)
                .tag(object)
                .params("sessionid", sessionId)
                .params("targetuserid", targetUserId)
                .params("msg_body", msgBody)
                .params("status", status)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<BarrageResultModel>(listener));
    }

    //获取推荐直播列表
    public void getRecommendLive(Object object, int anchorId, final ApiResponseListener<RecommendModel> listener) {

        // Routed through roomUrl; the anchorId argument goes out under the sessionid key.
        String url = roomUrl("getrecommendlive");
        OkGo.get(url)
                .tag(object)
                .params("sessionid", anchorId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<RecommendModel>(listener));
    }

    // 开始直播
    public void startLive(Object object, String address, String title, double latitude, double longtitude, int topicId, int saveplayback, int acceptpk, final ApiResponseListener<SessionInfo> listener) {
        // ischangbamusician is fixed at 0 in both start methods, so callers cannot set it.
        String url = roomUrl("startmylivenew");
        GetRequest request = OkGo.get(url);
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.tag(object)
                .params("area", address)
                .params("title", title)
                .params("topicid", topicId)
                .params("ischangbamusician", 0)
                .params("longitude", latitude)
                .params("latitude", longtitude)
                .params("saveplayback", saveplayback)
                .params("acceptpk", acceptpk)
                .cacheMode(CacheMode.NO_CACHE)//只请求网络，不读缓存，成功后也不缓存
                .execute(new JsonCallback<SessionInfo>(listener));
    }

    // 开始直播 -写真封面
    public void startLiveWithBgImage(Object object, String address, String title, double latitude, double longtitude, int topicId, int livetype, String bgimage, final ApiResponseListener<SessionInfo> listener) {
        // Calls the same startmylivenew action as startLive, but sends livetype and bgimage in
        // place of saveplayback and acceptpk.
        String url = roomUrl("startmylivenew");
        GetRequest request = OkGo.get(url);
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.tag(object)
                .params("area", address)
                .params("title", title)
                .params("topicid", topicId)
                .params("ischangbamusician", 0)
                .params("longitude", latitude)
                .params("latitude", longtitude)
                .params("livetype", livetype)
                .params("bgimage", bgimage)
                .cacheMode(CacheMode.NO_CACHE)//只请求网络，不读缓存，成功后也不缓存
                .execute(new JsonCallback<SessionInfo>(listener));
    }

    // 结束直播
    public void endLive(Object object, final int sessionId, final ApiResponseListener listener) {
        // endLive, getSessionStatus and readyLive each send only the session id to their roomUrl
        // action.
        String url = roomUrl("endmylive");
        OkGo.get(url)
                .tag(object)
                .params("sessionid", sessionId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    // 获取直播状态
    public void getSessionStatus(Object object, final int sessionId, final ApiResponseListener listener) {

        String url = roomUrl("getsessionstatus");
        OkGo.get(url)
                .tag(object)
                .params("sessionid", sessionId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    // 获取配置信息
    public void getActivityConfigs(Object object, final ApiResponseListener<ActivityConfigs> listener) {
        // Configuration, relationship and video prop calls use apiUrl, whose path without
        // credentials is apiHost "/api.php".
        String url = apiUrl("activityconfigs");
        OkGo.get(url)
                .tag(object)
                .cacheMode(CacheMode.NO_CACHE)//只请求网络，不读缓存，成功后也不缓存
                .execute(new JsonCallback<ActivityConfigs>(listener));
    }

    //领取新人礼物
    public void takeNewcomerGift(Object object, final ApiResponseListener<ErrorModel> listener) {
        // Needs no parameters besides the tag; the response body is parsed into ErrorModel.
        String url = liveUrl("takenewcomergift");
        OkGo.get(url)
                .tag(object)
                .cacheMode(CacheMode.NO_CACHE)//只请求网络，不读缓存，成功后也不缓存
                .execute(new JsonCallback<ErrorModel>(listener));
    }

    // 准备直播
    public void readyLive(Object object, int sessionId, final ApiResponseListener<String> listener) {
        String url = roomUrl("readymylive");
        OkGo.get(url)
                .tag(object)
                .params("sessionid", sessionId)
                .cacheMode(CacheMode.NO_CACHE)//只请求网络，不读缓存，成功后也不缓存
                .execute(new JsonCallback<String>(listener));
    }

    // 显示浮层
    public void showLayer(Object object, int sessionId, String songName, long songId, final ApiResponseListener<String> listener) {
        // Sends the current song's name and its long id with the session id; the listener receives
        // a String result.
        String url = roomUrl("showlayer");
        OkGo.get(url)
                .tag(object)
                .params("sessionid", sessionId)
                .params("songname", songName)
                .params("songid", songId)
                .cacheMode(CacheMode.NO_CACHE)//只请求网络，不读缓存，成功后也不缓存
                .execute(new JsonCallback<String>(listener));
    }

    //    获取几线推流地址
    public void fetchChannelUrl(Object object, final Response.Listener<String> pushAddressSucessListener, final Response.ErrorListener errorListener) {
        // A fixed address outside apiHost, so the credential check in the BaseApi helpers does not
        // apply to it, and no cache mode is set.
        String url = "http://wsdispatch.service.example/live/channel?get_url=2";
        OkGo.get(url)
                .tag(object)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, okhttp3.Response response) {
                        pushAddressSucessListener.onResponse(s);
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        // The base onError runs first. The OkGo exception is then wrapped in a
                        // VolleyError carrying its message and cause.
                        super.onError(call, response, e);
                        errorListener.onErrorResponse(new VolleyError(e.getMessage(), e));
                    }
                });
    }

    //    获取推流地址
    public void getRePushAddr(Object object, String streamName, int livePlay, int isngb, final ApiResponseListener<Rtmp> listener) {
        String url = roomUrl("getrepushaddr");
        // Starts empty, so a failure in URLEncoder.encode, such as a null streamName, still sends
        // the request with an empty addr.
        String tmpAddr = "";
        try {
            // For example, "live/abc 1" becomes "live%2Fabc+1" before it is added as addr.
            tmpAddr = URLEncoder.encode(streamName, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The livePlay argument is what the server receives as sessionid.
        OkGo.get(url)
                .tag(object)
                .params("addr", tmpAddr)
                .params("isngb", isngb)
                .params("sessionid", livePlay)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Rtmp>(listener));
    }


    /////////////////// 本地替换推流

    // 替换本地推流流地址
    public void changePublishAddr(Object object, int sessionId, String channelUrl, final ApiResponseListener<String> listener) {
        // Uses the same encode-or-empty handling as getRePushAddr, applied to the new channel URL
        // before it is sent as addr.
        String url = roomUrl("changepublishaddr");
        String tmpAddr = "";
        try {
            tmpAddr = URLEncoder.encode(channelUrl, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        OkGo.get(url)
                .tag(object)
                .params("sessionid", sessionId)
                .params("addr", tmpAddr)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<String>(listener));
    }

    /**
     * 上报回放时长接口
     */
    public void reportReplay(Object object, long keeptime, int sessionId, final ApiResponseListener<Object> listener) {
        // keeptime is a long and the session id an int; both are forwarded without range checks.
        String url = roomUrl("replayreport");

        OkGo.get(url)
                .tag(object)
                .params("keeptime", keeptime)
                .params("sessionid", sessionId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    // 获取亲密度
    public void getMyRelationshipInfo(Object object, int anchorId, final ApiResponseListener<RelationshipInfo> listener) {
        String url = apiUrl("getmyrelationshipinfo");
        OkGo.get(url)
                .tag(object)
                .params("anchorid", anchorId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    // 获取亲密度总榜单
    public void getRelationshipRankList(Object object, int anchorId, final ApiResponseListener<RelationRankModel> listener) {
        String url = apiUrl("getrelationshipranklist");
        OkGo.get(url)
                .tag(object)
                .params("anchorid", anchorId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    /**
     * 获取通用视频道具列表
     */
    public void getVideoToyList(Object object, final ApiResponseListener<List<StickerItem>> listener) {
        // With IF_NONE_CACHE_REQUEST, a cached copy is returned when one is present; otherwise the
        // network is asked. 300 * 1000 ms gives five minutes of cache life.
        String url = apiUrl("getvideotoylist");
        OkGo.get(url)
                .tag(object)
                .cacheTime(300 * 1000l) //缓存5分钟
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new JsonCallback<List<StickerItem>>(listener));
    }

    /**
     * 发送视频道具
     *
     * @param anchorId  主播的用户id
     * @param toyId     道具id
     * @param scale     缩放
     * @param filped    翻转
     * @param angle     角度
     * @param pointx    x坐标
     * @param pointy    y坐标
     */
    public void sendVideoToy(Object object, int sessionId, int anchorId, int toyId, float scale, int filped, float angle, float pointx, float pointy, final ApiResponseListener<Object> listener) {
        // Sends scale as a float. reportSticker sends stickerid in its place and takes toyId as a
        // string, and both post to the sendvideotoy action.
        String url = apiUrl("sendvideotoy");
        OkGo.get(url)
                .tag(object)
                .params("sessionid", sessionId)
                .params("anchorid", anchorId)
                .params("toyid", toyId)
                .params("scale", scale)
                .params("flipped", filped)
                .params("angle", angle)
                .params("pointx", pointx)
                .params("pointy", pointy)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }

    /**
     * 上报主播确认的贴屏道具, through the same sendvideotoy action as {@link #sendVideoToy}; the
     * server then announces it to the room with the "sendvideotoy" message.
     *
     * @param sessionId 房间(session) id
     * @param anchorId  主播的用户id
     * @param toyId     道具id (the chosen sticker item's id)
     * @param stickerId the id of the placed sticker's resources
     * @param flipped   翻转, 0 or 1
     * @param angle     角度
     * @param pointx    x坐标, relative to the view width
     * @param pointy    y坐标, relative to the view height
     */
    public void reportSticker(Object object, int sessionId, int anchorId, String toyId, String stickerId, int flipped, float angle, float pointx, float pointy, final ApiResponseListener<Object> listener) {
        // Shares the sendvideotoy action with sendVideoToy, but no scale parameter is sent here.
        String url = apiUrl("sendvideotoy");
        OkGo.get(url)
                .tag(object)
                .params("sessionid", sessionId)
                .params("anchorid", anchorId)
                .params("toyid", toyId)
                .params("stickerid", stickerId)
                .params("flipped", flipped)
                .params("angle", angle)
                .params("pointx", pointx)
                .params("pointy", pointy)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(listener));
    }
}
