/*
 * Shows live rooms from the discovery endpoint in a three-column pull-to-refresh grid and hands
 * each full FreshRankResult to AudioSquareAdapter. loadData either requests fresh data, which
 * arrives at rankObserver, or replays the cached rankResult through rankCallback when it is
 * neither forced nor expired. One second after creation the spinner is shown and a forced refresh
 * runs. onResume starts periodic checks timed by the server's expire value, and onPause clears all
 * subscriptions. The empty view is built once, with its text taken from getEmptyHintRes.
 */
package com.obtara.easylive.pages.main.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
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
import com.obtara.easylive.pages.main.adapter.AudioSquareAdapter;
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

public class LivingGridViewActivity extends EasyliveActivity implements SwipeRefreshLayout.OnRefreshListener {
    protected PullToRefreshView refreshView;
    protected AudioSquareAdapter adapter;
    /**
     * The most recent result. It supplies the cache window for requests and the polling period,
     * and it is replayed while not expired.
     */
    FreshRankResult rankResult;
    protected Disposable refreshTimer;
    protected CompositeDisposable disposables;
    /**
     * Null until the first failure or completion inflates the empty view and sets it, so later
     * responses do not inflate the view again.
     */
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.el_activity_living, true);
        initViews();
        disposables = new CompositeDisposable();
        // Fires once after 1000 ms on the main thread, because the tick turns on the refresh
        // spinner. initViews above must already have set refreshView.
        disposables.add(Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    refreshView.setRefreshing(true);
                    onRefresh();
                }));
    }

    public void initViews() {
        getTitleBar().setSimpleMode(getString(com.tortavio.live.R.string.is_living));
        getTitleBar().getTitle().setVisibility(View.VISIBLE);
        getTitleBar().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LivingGridViewActivity.this.finish();
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.liveing_list);
        refreshView.setSwipeEnable(true);
        // Three columns, with 12 dp spacing between cells.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        refreshView.setLayoutManager(gridLayoutManager);
        refreshView.getRecyclerView().addItemDecoration(
                new GridSpacingDecoration(gridLayoutManager.getSpanCount()
                        , LevelIconUtils.dp2px(this, 12.0F), false, false));
        refreshView.setOnRefreshListener(this);
        refreshView.setRefreshMode(RefreshMode.DEFAULT);
        adapter = new AudioSquareAdapter(this);
        refreshView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @SuppressLint("CheckResult")
    public void loadData(boolean forceRefresh) {
        // Goes to the network when forced, when nothing is cached, or when the cached result has
        // expired. Otherwise the cached result goes through rankCallback without a request.
        if (forceRefresh || rankResult == null || rankResult.isExpire()) {
            // Cache window in milliseconds: 60000 before any result and expire_time times 1000
            // after (20 gives 20000). It returns to 60000 when expire_time is 0.
            long curExpireTime = rankResult == null ? 60000 : 1000 * rankResult.getExpire_time();
            if (curExpireTime == 0) {
                curExpireTime = 60000;
            }
            // A forced refresh requests CacheMode.NO_CACHE and a timed one IF_NONE_CACHE_REQUEST,
            // passed by enum name. The call is tied to this activity's tag.
            ApiClient.getInstance().getRoomService()
                    .getDiscoveryLiving(300, curExpireTime, (forceRefresh ? CacheMode.NO_CACHE : CacheMode.IF_NONE_CACHE_REQUEST).name())
                    .compose(RxTransformers.bindTag(getTag()))
                    .subscribe(rankObserver);

        } else {
            if (rankCallback != null) {
                rankCallback.handleResult(rankResult, null);
            }
        }
    }

    /**
     * Replays a cached result. A null result is ignored, the stored result is reassigned, and the
     * adapter update runs as a main-thread subscription held in disposables so onPause can cancel
     * it.
     */
    protected ApiResponseListener<FreshRankResult> rankCallback = new ApiResponseListener<FreshRankResult>() {
        @Override
        public void handleResult(FreshRankResult freshRankResult, VolleyError error) {
            if (freshRankResult == null) {
                return;
            }
            rankResult = freshRankResult;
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
                    adapter.setRankResult(freshRankResult);
                }
            }).subscribe();
            disposables.add(subscribe);
        }
    };

    protected ApiObserver2<FreshRankResult> rankObserver = new ApiObserver2<FreshRankResult>() {

        @Override
        public void onSuccess(FreshRankResult result) {
            // Stamps expiry before storing the result, so later isExpire() checks count from this
            // response.
            result.updateExpireTime();
            rankResult = result;
            if (null == refreshView) {
                return;
            }
            refreshView.setOnRefreshComplete();
            adapter.setRankResult(rankResult);
        }

        @Override
        public void onFailure(Throwable e) {
            // Every path ends the refresh spinner. The null checks return early when a callback
            // arrives while refreshView is unset.
            super.onFailure(e);
            if (null == refreshView) {
                return;
            }
            refreshView.setOnRefreshComplete();
            if (null == emptyText) {
                View emptyLayout = LayoutInflater.from(LivingGridViewActivity.this).inflate(R.layout.el_empty_layout_gray, null, false);
                emptyText = (TextView) emptyLayout.findViewById(R.id.empty_tv);
                emptyText.setText(getEmptyHintRes());
                refreshView.setEmptyView(emptyLayout);
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            if (null == refreshView) {
                return;
            }
            refreshView.setOnRefreshComplete();
            if (null == emptyText) {
                View emptyLayout = LayoutInflater.from(LivingGridViewActivity.this).inflate(R.layout.el_empty_layout_gray, null, false);
                emptyText = (TextView) emptyLayout.findViewById(R.id.empty_tv);
                emptyText.setText(getEmptyHintRes());
                refreshView.setEmptyView(emptyLayout);
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Disposes the previous timer so repeated resumes leave only one polling timer running.
        if (refreshTimer != null) {
            refreshTimer.dispose();
        }
        // Poll period in milliseconds: 20000 with no result or a zero expire_time, otherwise
        // expire_time times 1000. For example, 10 gives checks at 10 s, 20 s and so on, until
        // onPause clears them.
        long expire = rankResult == null || rankResult.getExpire_time() == 0 ? 20000 : rankResult.getExpire_time() * 1000;
        refreshTimer = Observable.interval(expire, expire, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        refreshIfExpired((Long) o);
                    }

                    void refreshIfExpired(Long tick) {
                        // Skips only when a stored result has expire_time 0. Otherwise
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

    /**
     * Supplies the text for the empty view; overriding it changes the hint.
     */
    public int getEmptyHintRes() {
        return com.tortavio.live.R.string.no_data;
    }
}
