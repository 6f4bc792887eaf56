/*
 * Singleton cache of hot-rank results. getHotRank and getHotRankByType return the stored result
 * while it is unexpired; otherwise they request a fresh one from the home API and store any
 * non-null result after refreshing its expiry. getHotRankByType also refetches when the requested
 * rank type differs from the last one, so it keeps a result for one type only. fetchSimpleUsers
 * passes a recommend-anchors request straight through to the listener. reset drops the instance,
 * so the next getInstance starts with empty caches.
 */
package com.obtara.easylive.global;

import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.HotRankResult;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class HotRankCache {

    private HotRankResult cachedRank;

    private HotRankResult cachedRankByType;

    /**
     * Rebuilt by deliverCachedRank from cachedRank, using the emptied shared sessionInfos list.
     */
    private HotRankResult publicRank = new HotRankResult();

    /**
     * Rank type of the last getHotRankByType fetch; a different type forces a refetch. It is
     * assigned when the request is sent, not when the result arrives.
     */
    private int rankType;

    private static HotRankCache instance;

    public synchronized static HotRankCache getInstance() {
        if (instance == null) {
            instance = new HotRankCache();
        }
        return instance;
    }

    private HotRankCache() {
    }

    private List<SessionInfo> sessionInfos = new ArrayList<>();

    public void fetchSimpleUsers(String userIds, final ApiResponseListener<List<SimpleUserInfo>> listener) {
        ApiClient.getInstance().getHomeApi().requestRecommendAnchors(userIds, new ApiResponseListener<List<SimpleUserInfo>>() {
            @Override
            public void handleResult(List<SimpleUserInfo> result, VolleyError e) {
                if (listener != null) {
                    listener.handleResult(result, e);
                }
            }
        });
    }

    public void getHotRank(final Object owner, final ApiResponseListener<HotRankResult> listener, boolean refresh) {
        if (refresh || cachedRank == null || cachedRank.isExpire()) {
            // The expiry is held in seconds and passed on in milliseconds, so expire_time 120
            // gives 120000. With no cache, or an expiry of 0, the value defaults to 60000.
            long maxActiveTime = cachedRank == null ? 60 * 1000 : cachedRank.getExpire_time() * 1000;
            if (maxActiveTime == 0) {
                maxActiveTime = 60 * 1000;
            }
            ApiClient.getInstance().getHomeApi().requestHotRank(owner, 300, maxActiveTime, refresh, new ApiResponseListener<HotRankResult>() {
                @Override
                public void handleResult(HotRankResult result, VolleyError e) {
                    Logger.info("GlobalDataCache", "getHotRankResult:" + result);
                    // A null result keeps the previous cachedRank, so the listener may receive the
                    // older data together with the error.
                    if (result != null) {
                        result.updateExpireTime();
                        cachedRank = result;
                    }
                    if (listener != null) {
                        deliverCachedRank(listener, e);
                    }
                }
            });
        } else {
            if (listener != null) {
                deliverCachedRank(listener, null);
            }
        }
    }

    /**
     * With no cache or no sessions, cachedRank is delivered together with the error as given.
     * Otherwise publicRank is refreshed and the listener gets cachedRank with a null error.
     */
    private void deliverCachedRank(ApiResponseListener<HotRankResult> listener, VolleyError e) {

        if (cachedRank == null || EmptyUtils.isEmpty(cachedRank.getSessioninfos())) {
            listener.handleResult(cachedRank, e);
            return;
        }

        sessionInfos.clear();

        publicRank.setSessioninfos(sessionInfos);

        publicRank.setLivetopiclist(cachedRank.getLivetopiclist());
        publicRank.setExpire_time(cachedRank.getExpire_time());
        publicRank.updateExpireTime();
        listener.handleResult(cachedRank, null);
    }

    public void getHotRankByType(final Object owner, int rankType, final ApiResponseListener<HotRankResult> listener, boolean refresh) {

        if (refresh || cachedRankByType == null || cachedRankByType.isExpire() || rankType != this.rankType) {//时间过期或者获取的不是原来的
            this.rankType = rankType;
            long maxActiveTime = cachedRankByType == null ? 60 * 1000 : cachedRankByType.getExpire_time() * 1000;
            if (maxActiveTime == 0) {
                maxActiveTime = 60 * 1000;
            }
            ApiClient.getInstance().getHomeApi().requestLiveTopicsIdList(owner, rankType, 300, maxActiveTime, refresh, new ApiResponseListener<HotRankResult>() {
                @Override
                public void handleResult(HotRankResult result, VolleyError e) {
                    // Unlike getHotRank, the raw result is handed on, even when null, and the
                    // listener is set to show an error toast.
                    if (result != null) {
                        cachedRankByType = result;
                        cachedRankByType.updateExpireTime();
                    }
                    if (listener != null) {
                        listener.handleResult(result, e);
                    }
                }
            }.enableErrorToast());
        } else {
            if (listener != null) {
                listener.handleResult(cachedRankByType, null);
            }
        }
    }

    /**
     * The next getInstance call builds a new instance whose caches are empty.
     */
    public static void reset() {
        instance = null;
    }

}
