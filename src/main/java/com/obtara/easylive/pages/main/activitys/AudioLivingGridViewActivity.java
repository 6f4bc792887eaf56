/*
 * Lists audio live rooms in a two-column pull-to-refresh grid: either the hot ranking or the plain
 * audio list, depending on the "isHotAudioLive" intent extra (true when absent). loadData either
 * requests fresh data from the room service, which arrives at rankObserver, or replays the cached
 * rankResult through rankCallback when it is neither forced nor expired. onCreate triggers the
 * first forced refresh 100 ms after start. onResume starts a periodic check whose period follows
 * the server's expire time, and onPause clears every subscription in disposables so nothing polls
 * while the activity is hidden.
 */
package com.obtara.easylive.pages.main.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.volley.error.VolleyError;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.model.FreshRankResult;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.main.adapter.HotRecyclerAdapter;
import com.obtara.easylive.ui.refresh.GridSpacingDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.RefreshMode;
import com.obtara.easylive.utils.LevelIconUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class AudioLivingGridViewActivity extends EasyliveActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected PullToRefreshView refreshView;
    protected HotRecyclerAdapter adapter;
    /**
     * The last result received. Its expire time drives both the cache window sent with requests
     * and the polling period, and it is replayed instead of refetched while still fresh.
     */
    protected FreshRankResult rankResult;
    /**
     * Holds the startup timer, the polling timer and the replay subscriptions, and is cleared in
     * onPause.
     */
    protected CompositeDisposable disposables;
    /**
     * Selects the title string, the request endpoint and the label passed to HotRecyclerAdapter.
     */
    protected boolean isHotAudio;
    protected Disposable refreshTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_living, true);
        isHotAudio = getIntent().getBooleanExtra("isHotAudioLive", true);
        disposables = new CompositeDisposable();
        initViews();
        // Delays the first forced load by 100 ms after the views exist. Pull-to-refresh later
        // reaches loadData through the same onRefresh.
        disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribe(tick -> onRefresh()));
    }

    /**
     * Set by the first response, so the empty view is inflated and attached at most once.
     */
    private TextView emptyText;

    private void initViews() {
        getTitleBar().setSimpleMode(getString(isHotAudio ? com.tortavio.live.R.string.audio_live_hot : com.tortavio.live.R.string.audio_live));
        getTitleBar().getTitle().setVisibility(View.VISIBLE);
        getTitleBar().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioLivingGridViewActivity.this.finish();
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.liveing_list);
        refreshView.setSwipeEnable(true);
        // Two columns; the spacing decoration reuses the same span count, with 10 dp between
        // cells.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        refreshView.setLayoutManager(gridLayoutManager);
        refreshView.getRecyclerView().addItemDecoration(
                new GridSpacingDecoration(gridLayoutManager.getSpanCount()
                        , LevelIconUtils.dp2px(this, 10.0F), false, false));
        refreshView.setOnRefreshListener(this);
        refreshView.setRefreshMode(RefreshMode.DEFAULT);
        // Gives the list a 10 dp gap below the title bar. The cast requires the list's layout
        // params to be MarginLayoutParams.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) refreshView.getLayoutParams();
        marginLayoutParams.topMargin = LevelIconUtils.dp2px(this, 10.0F);
        refreshView.setLayoutParams(marginLayoutParams);
        adapter = new HotRecyclerAdapter(this, isHotAudio ? "发现_电台_进入直播" : "热门_电台_进入直播");
        refreshView.setAdapter(adapter);
        ((View) (refreshView.getParent())).setBackgroundResource(R.color.el_background_all_gray);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @SuppressLint("CheckResult")
    public void loadData(boolean forceRefresh) {
        // Fetches when asked to, when nothing is cached yet, or when the cached result reports
        // expiry. Otherwise the cached result goes to rankCallback and no request is made.
        if (forceRefresh || rankResult == null || rankResult.isExpire()) {
            // Cache window in milliseconds: 60000 with no result yet, and expire_time seconds
            // times 1000 otherwise (30 gives 30000). It falls back to 60000 when the server sent
            // 0.
            long curExpireTime = rankResult == null ? 60000 : 1000 * rankResult.getExpire_time();
            if (curExpireTime == 0) {
                curExpireTime = 60000;
            }
            if (isHotAudio) {
                // The value 300 and the window are passed unchanged. A forced refresh asks for
                // CacheMode.NO_CACHE and a timed one for IF_NONE_CACHE_REQUEST, passed by enum
                // name, and RxTransformers binds the call to this activity's tag.
                ApiClient.getInstance().getRoomService()
                        .getAudioHotRank(300, curExpireTime, (forceRefresh ? CacheMode.NO_CACHE : CacheMode.IF_NONE_CACHE_REQUEST).name())
                        .compose(RxTransformers.bindTag(getTag()))
                        .subscribe(rankObserver);
            } else {
                ApiClient.getInstance().getRoomService()
                        .getAudioLiveList(300, curExpireTime, (forceRefresh ? CacheMode.NO_CACHE : CacheMode.IF_NONE_CACHE_REQUEST).name())
                        .compose(RxTransformers.bindTag(getTag()))
                        .subscribe(rankObserver);
            }

        } else {
            if (rankCallback != null) {
                rankCallback.handleResult(rankResult, null);
            }
        }
    }

    protected ApiObserver2<FreshRankResult> rankObserver = new ApiObserver2<FreshRankResult>() {

        @Override
        public void onSuccess(FreshRankResult result) {
            // Stamps the result's expiry before storing it, so later isExpire() checks measure
            // from this response.
            result.updateExpireTime();
            rankResult = result;
            if (null == refreshView) {
                return;
            }
            refreshView.setOnRefreshComplete();
            // Replaces the adapter's rows with the session list. The empty view installed below
            // covers the case where that list is empty.
            adapter.setSessions(rankResult.getSessioninfos());
            if (null == emptyText) {
                View emptyLayout = LayoutInflater.from(AudioLivingGridViewActivity.this).inflate(R.layout.el_empty_layout_gray, null, false);
                emptyText = (TextView) emptyLayout.findViewById(R.id.empty_tv);
                emptyText.setText(com.tortavio.live.R.string.no_data);
                refreshView.setEmptyView(emptyLayout);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            super.onFailure(e);
            refreshView.setOnRefreshComplete();
            // A failure also installs the empty view once, so an error with no rows shows the
            // no-data text.
            if (null == emptyText) {
                View emptyLayout = LayoutInflater.from(AudioLivingGridViewActivity.this).inflate(R.layout.el_empty_layout_gray, null, false);
                emptyText = (TextView) emptyLayout.findViewById(R.id.empty_tv);
                emptyText.setText(com.tortavio.live.R.string.no_data);
                refreshView.setEmptyView(emptyLayout);
            }
        }
    };

    /**
     * Replays a cached result without a network call. A null result is ignored, and the list
     * update is subscribed on the main thread.
     */
    protected ApiResponseListener<FreshRankResult> rankCallback = new ApiResponseListener<FreshRankResult>() {
        @Override
        public void handleResult(FreshRankResult freshRankResult, VolleyError error) {
            if (freshRankResult == null) {
                return;
            }
            rankResult = freshRankResult;
            // The subscription is kept in disposables so onPause can cancel an update that has not
            // run yet.
            Disposable subscribe = Observable.just(freshRankResult).subscribeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    updateList((FreshRankResult) o);
                }

                void updateList(FreshRankResult freshRankResult) {
                    if (null == refreshView) {
                        return;
                    }
                    refreshView.setOnRefreshComplete();
                    adapter.setSessions(freshRankResult.getSessioninfos());
                }
            }).subscribe();
            disposables.add(subscribe);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Drops any earlier timer before starting a new one, so repeated resumes never leave two
        // polling timers running.
        if (refreshTimer != null) {
            refreshTimer.dispose();
        }
        // Polling period in milliseconds: 20000 with no result or a zero expire_time, otherwise
        // expire_time times 1000. For example, 15 gives a first check at 15 s and then one every
        // 15 s. A new expire time takes effect only on the next resume.
        long expire = rankResult == null || rankResult.getExpire_time() == 0 ? 20000 : rankResult.getExpire_time() * 1000;
        // Ticks are delivered on the main thread, where loadData and the list updates touch views.
        refreshTimer = Observable.interval(expire, expire, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        refreshIfExpired((Long) o);
                    }

                    void refreshIfExpired(Long tick) {
                        // Skips polling only when a result exists with expire_time 0. Otherwise
                        // loadData(false) refetches if the result has expired and replays the
                        // cache if not.
                        if (rankResult == null || rankResult.getExpire_time() != 0) {
                            loadData(false);
                        }
                    }
                })
                .subscribe();
        disposables.add(refreshTimer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear() keeps the container usable for the next onResume
        disposables.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshView.release();
    }
}
