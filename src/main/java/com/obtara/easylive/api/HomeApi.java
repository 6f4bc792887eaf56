package com.obtara.easylive.api;

import android.app.Activity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.e.c;
import com.obtara.easylive.model.ActivityRank;
import com.obtara.easylive.model.BannerEntity;
import com.obtara.easylive.model.HotRankResult;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.okhttp.JsonCallback;
import com.obtara.easylive.net.okhttp.ProgressCallback;

import java.util.List;

/**
 * Each call names its server action through roomUrl or apiUrl and carries the caller's tag object.
 */
public class HomeApi extends BaseApi {
    public HomeApi() {
    }

    /**
     * The page is sent as "num". readCache true selects NO_CACHE, and false selects
     * IF_NONE_CACHE_REQUEST.
     */
    public void requestHotRank(Object tag, int page, long etime, boolean readCache, ApiResponseListener<HotRankResult> listener) {
        ((c) OkGo.a(roomUrl("gethotrank")).a(tag).a("num", page, new boolean[0]).a(etime).a(readCache ? CacheMode.NO_CACHE : CacheMode.IF_NONE_CACHE_REQUEST))
                .a(new JsonCallback<>(listener));
    }

    /**
     * Always NO_CACHE, so no stored copy is read.
     */
    public void requestRecommendAnchors(Object tag, ApiResponseListener<List<SimpleUserInfo>> listener) {
        ((c) OkGo.a(apiUrl("getrecommendanchorv2")).a(tag).a(CacheMode.NO_CACHE))
                .a(new JsonCallback<>(listener));
    }

    /**
     * query.toString() throws on a null query before any request is made.
     */
    public void searchUsers(Object tag, Activity activity, CharSequence query, ApiResponseListener<List<SimpleUserInfo>> listener) {
        ((c) OkGo.a(apiUrl("searchuser")).a(tag).a("condition", query.toString(), new boolean[0]))
                .a(new ProgressCallback<>(activity, null, listener));
    }

    /**
     * readCache true selects REQUEST_FAILED_READ_CACHE, and false selects IF_NONE_CACHE_REQUEST.
     */
    public void requestTopBanners(Object tag, boolean readCache, int type, ApiResponseListener<List<BannerEntity>> listener) {
        ((c) OkGo.a(apiUrl("gettopbanner")).a(tag).a("type", type, new boolean[0]).a(readCache ? CacheMode.REQUEST_FAILED_READ_CACHE : CacheMode.IF_NONE_CACHE_REQUEST))
                .a(new JsonCallback<>(listener));
    }

    /**
     * Same cache mapping as requestTopBanners, with both topicid and num sent.
     */
    public void requestLiveTopicsIdList(Object tag, int topicId, int num, long etime, boolean readCache, ApiResponseListener<HotRankResult> listener) {
        ((c) OkGo.a(roomUrl("getlivetopicsidlist")).a(tag).a("num", num, new boolean[0]).a("topicid", topicId, new boolean[0]).a(etime).a(readCache ? CacheMode.REQUEST_FAILED_READ_CACHE : CacheMode.IF_NONE_CACHE_REQUEST))
                .a(new JsonCallback<>(listener));
    }

    public void requestActivityRank(Object tag, String type, ApiResponseListener<ActivityRank> listener) {
        ((c) OkGo.a(apiUrl("getactivityrank")).a(tag).a("customized", type, new boolean[0]))
                .a(new JsonCallback<>(listener));
    }
}
