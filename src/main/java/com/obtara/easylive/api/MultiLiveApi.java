/*
 * Wraps the multi-live endpoints as GET calls built from getLiveUrl and an action name. Each of
 * the eleven methods sends sessionid and anchorid, adds targetid, type or status where the action
 * takes them, and tags the request with the caller's object. Each one forces NO_CACHE and parses
 * the reply through JsonCallback into the listener's type. No state is kept between calls, so
 * callers decide the order of actions.
 */
package com.obtara.easylive.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.obtara.easylive.model.mc.ChannelInfoResult;
import com.obtara.easylive.model.mc.MCBaseResult;
import com.obtara.easylive.model.mc.MCUserListResult;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.okhttp.JsonCallback;

public class MultiLiveApi extends BaseApi {
    public static final String TAG = "k";

    public MultiLiveApi() {
    }

    /**
     * 请求多人连麦
     * @param sessionId 当前直播间id
     * @param anchorId 房主uid
     */
    public void requestMultiLive(Object tag, int sessionId, int anchorId, int type, ApiResponseListener<MCBaseResult> listener) {
        // Every action here uses NO_CACHE, so a stored reply can never stand in for a state
        // change.
        OkGo.get(getLiveUrl("requestformultilive")).tag(tag).params("sessionid", sessionId).params("anchorid", anchorId).params("type", type).cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    /**
     * * 取消匹配 *
     */
    public void cancelMultiLiveRequest(Object tag, int sessionId, int anchorId, int targetId, ApiResponseListener<String> listener) {
        // All three IDs are plain ints, so swapped arguments compile without error.
        OkGo.get(getLiveUrl("cancelmultiliverequest")).tag(tag)
                .params("sessionid", sessionId).params("anchorid", anchorId).params("targetid", targetId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    /**
     * * 连麦队列拉取 *
     */
    public void getMultiLiveList(Object tag, int sessionId, int anchorId, ApiResponseListener<MCUserListResult> listener) {
        // Fetches the queue for one session and anchor; no target is involved.
        OkGo.get(getLiveUrl("getmultilivelist")).tag(tag)
                .params("sessionid", sessionId).params("anchorid", anchorId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    /**
     * * 接受连麦请求 *
     */
    public void acceptMultiLive(Object tag, int sessionId, int anchorId, int targetId, ApiResponseListener<ChannelInfoResult> listener) {
        // Only this action's reply parses to ChannelInfoResult; the others yield MCBaseResult,
        // BaseCommonResponse or a raw String.
        OkGo.get(getLiveUrl("acceptmultilive")).tag(tag)
                .params("sessionid", sessionId).params("anchorid", anchorId).params("targetid", targetId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    /**
     * * 确认可以开始连麦 *
     */
    public void readyMultiLive(Object tag, int sessionId, int anchorId, int targetId, ApiResponseListener<BaseCommonResponse> listener) {
        // Takes the same three IDs as acceptMultiLive but parses the reply to BaseCommonResponse.
        OkGo.get(getLiveUrl("readymultilive")).tag(tag)
                .params("sessionid", sessionId).params("anchorid", anchorId).params("targetid", targetId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    /**
     * * 拒绝连麦请求 *
     */
    public void rejectMultiLive(Object tag, int sessionId, int anchorId, ApiResponseListener<String> listener) {
        // Unlike cancel and end, reject sends no targetid.
        OkGo.get(getLiveUrl("rejectmultilive")).tag(tag)
                .params("sessionid", sessionId).params("anchorid", anchorId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    /**
     * * 结束连麦 *
     */
    public void endMultiLive(Object tag, int sessionId, int anchorId, int targetId, ApiResponseListener<String> listener) {
        // End sends targetid, while the deprecated finish variant below sends only session and
        // anchor.
        OkGo.get(getLiveUrl("endmultilive")).tag(tag)
                .params("sessionid", sessionId).params("anchorid", anchorId).params("targetid", targetId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    /**
     * 貌似用不到了..
     * */
    @Deprecated
    public void finishMultiLive(Object tag, int sessionId, int anchorId, ApiResponseListener<String> listener) {
        OkGo.get(getLiveUrl("finishmultilive")).tag(tag)
                .params("sessionid", sessionId).params("anchorid", anchorId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    /**
     * 暂停连麦 *
     */
    public void pauseMultiLive(Object tag, int sessionId, int anchorId, ApiResponseListener<MCBaseResult> listener) {
        // Pause and resume share parameters and reply type and differ only in the action name.
        OkGo.get(getLiveUrl("pausemultilive")).tag(tag)
                .params("sessionid", sessionId).params("anchorid", anchorId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    /**
     * 恢复连麦 *
     */
    public void resumeMultiLive(Object tag, int sessionId, int anchorId, ApiResponseListener<MCBaseResult> listener) {
        OkGo.get(getLiveUrl("resumemultilive")).tag(tag)
                .params("sessionid", sessionId).params("anchorid", anchorId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    /**
     * 单个麦上用户操作 *
     */
    public void muteMultiLive(Object tag, int targetId, int status, int sessionId, int anchorId, ApiResponseListener<MCBaseResult> listener) {
        // The parameter order differs from the other methods: targetId and status come before
        // sessionId and anchorId, and all are ints, so callers must match it by position.
        OkGo.get(getLiveUrl("mutemultilive")).tag(tag)
                .params("targetid", targetId).params("status", status).params("sessionid", sessionId).params("anchorid", anchorId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

}
