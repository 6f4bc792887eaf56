/*
 * Nearby-live version of the living grid, filled through NearbyAdapter from a request keyed by
 * longitude and latitude. Coordinates are read from the session at creation. A refresh with
 * missing or zero coordinates runs a location request first and refreshes only after it succeeds.
 * loadData reuses an unexpired result unless refreshing, and the empty-state text depends on
 * whether the session holds a location.
 */
package com.obtara.easylive.pages.main.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.tortavio.blankj.utilcode.util.LocationUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.pages.main.adapter.NearbyAdapter;
import com.obtara.easylive.utils.LocationHelper;

public class NearLivingGridViewActivity extends LivingGridViewActivity {
    Double longitude;
    Double latitude;

    @Override
    public void initViews() {
        super.initViews();
        getTitleBar().setSimpleMode(getString(R.string.live_near_title));
        adapter = new NearbyAdapter(this);
        refreshView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        longitude = UserSession.getLocation().getLongitude();
        latitude = UserSession.getLocation().getLatitude();
    }

    @Override
    public void onRefresh() {
        // Because && binds tighter than ||, location is requested when either value is null or
        // both are exactly 0. A single zero coordinate does not trigger it. If location fails, the
        // parent refresh is never called.
        if (latitude == null || longitude == null || latitude == 0 && longitude == 0) {
            LocationHelper.startLocation(this, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    longitude = UserSession.getLocation().getLongitude();
                    latitude = UserSession.getLocation().getLatitude();
                    // Zero coordinates after locating are turned back into null before the refresh
                    // runs.
                    if (longitude == 0 && latitude == 0) {
                        longitude = null;
                        latitude = null;
                    }
                    NearLivingGridViewActivity.super.onRefresh();
                }

                @Override
                public void onFailure(int code, String reason) {
                }
            });
        } else {
            super.onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtils.unregister();
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadData(boolean isRefresh) {
        // A non-refresh load with an unexpired result replays it to rankCallback with no request.
        // A refresh uses NO_CACHE, and any other request uses the cache if one exists.
        if (!isRefresh && rankResult != null && !rankResult.isExpire()) {
            if (rankCallback != null) {
                rankCallback.handleResult(rankResult, (VolleyError) null);
            }
        } else {
            // Cache lifetime in ms is expire_time in seconds times 1000, so 30 becomes 30000. With
            // no result, or an expire time of 0, it falls back to 60000.
            long cacheMills = rankResult == null ? 60000L : rankResult.getExpire_time() * 1000;
            cacheMills = cacheMills == 0 ? 60000L : cacheMills;
            ApiClient.getInstance().getUserWorkApi()
                    .getNearbyInfo(longitude, latitude, cacheMills,
                            (isRefresh ? CacheMode.NO_CACHE : CacheMode.IF_NONE_CACHE_REQUEST).name())
                    .compose(RxTransformers.applyWithTag(getTag()))
                    .subscribe(rankObserver);
        }

    }

    /**
     * Reads the session location, not the fields, so the permission hint shows whenever the
     * session holds 0,0.
     */
    @Override
    public int getEmptyHintRes() {
        if (UserSession.getLocation().getLatitude() == 0 && UserSession.getLocation().getLongitude() == 0) {
            return com.obtara.easylive.appunion.R.string.el_near_living_need_permission;
        }
        return com.obtara.easylive.appunion.R.string.el_near_living_empty;
    }
}
