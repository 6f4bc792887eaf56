/*
 * Wraps home-screen GET endpoints built from the BaseApi URL helpers; each call is tagged with the
 * caller's object, and its JSON reply is parsed by a callback into the listener's type.
 */
package com.obtara.easylive.api;

import android.app.Activity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.obtara.easylive.model.ActivityRank;
import com.obtara.easylive.model.BannerEntity;
import com.obtara.easylive.model.HotRankResult;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.okhttp.JsonCallback;
import com.obtara.easylive.net.okhttp.ProgressCallback;

import java.util.List;

public class HomeApi extends BaseApi {
    public HomeApi() {
    }

    public void requestHotRank(Object tag, int page, long etime, boolean readCache, ApiResponseListener<HotRankResult> listener) {
        // etime is passed on as the cache lifetime, and page is sent as num.
        OkGo.get(roomUrl("gethotrank")).tag(tag).params("num", page).cacheTime(etime).cacheMode(readCache ? CacheMode.NO_CACHE : CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new JsonCallback<>(listener));
    }

    public void requestRecommendAnchors(Object tag, ApiResponseListener<List<SimpleUserInfo>> listener) {
        // Always skips the cache.
        OkGo.get(apiUrl("getrecommendanchorv2")).tag(tag).cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<>(listener));
    }

    public void searchUsers(Object tag, Activity activity, CharSequence query, ApiResponseListener<List<SimpleUserInfo>> listener) {
        // ProgressCallback gets the activity and null as its second argument; query must not be
        // null since toString is called on it.
        OkGo.get(apiUrl("searchuser")).tag(tag).params("condition", query.toString())
                .execute(new ProgressCallback<>(activity, null, listener));
    }

    public void requestTopBanners(Object tag, boolean readCache, int type, ApiResponseListener<List<BannerEntity>> listener) {
        // readCache true picks REQUEST_FAILED_READ_CACHE, false picks IF_NONE_CACHE_REQUEST.
        OkGo.get(apiUrl("gettopbanner")).tag(tag).params("type", type).cacheMode(readCache ? CacheMode.REQUEST_FAILED_READ_CACHE : CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new JsonCallback<>(listener));
    }

    public void requestLiveTopicsIdList(Object tag, int topicId, int num, long etime, boolean readCache, ApiResponseListener<HotRankResult> listener) {
        // Same mode choice as requestTopBanners, plus etime as the cache lifetime and both num and
        // topicid as query parameters.
        OkGo.get(roomUrl("getlivetopicsidlist")).tag(tag).params("num", num).params("topicid", topicId).cacheTime(etime).cacheMode(readCache ? CacheMode.REQUEST_FAILED_READ_CACHE : CacheMode.IF_NONE_CACHE_REQUEST)
                .execute(new JsonCallback<>(listener));
    }

    public void requestActivityRank(Object tag, String type, ApiResponseListener<ActivityRank> listener) {
        // Sets no cache mode of its own, unlike the other calls here.
        OkGo.get(apiUrl("getactivityrank")).tag(tag).params("customized", type)
                .execute(new JsonCallback<>(listener));
    }
}
