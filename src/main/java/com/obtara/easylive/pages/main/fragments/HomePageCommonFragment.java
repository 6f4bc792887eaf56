/*
 * Live-session list for one home-page tab, shown as a two-column grid with pull-to-refresh and an
 * empty view. The tab comes from the "pagetype" argument and supplies the category id and
 * statistics name. prepareLoadingDialog requests the ranking when refreshing or when the last
 * result is missing or expired, and rankCallback stores the result and fills the adapter. While
 * the fragment is lazily visible, an interval timer repeats that load at the result's expiry
 * period. lazyUnload disposes the timer.
 */
package com.obtara.easylive.pages.main.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.LazyLoadBaseFragment;
import com.obtara.easylive.model.FreshRankResult;
import com.obtara.easylive.model.HomePageTabInfo;
import com.obtara.easylive.pages.main.adapter.HotSessionAdapter;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.GridSpacingDecoration;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SizeUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class HomePageCommonFragment extends LazyLoadBaseFragment implements SwipeRefreshLayout
        .OnRefreshListener {

    protected PullToRefreshView refreshView;

    protected HotSessionAdapter adapter;

    FreshRankResult rankResult;

    protected Disposable timerDisposable;
    TextView emptyText;

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private HomePageTabInfo tabInfo;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (EmptyUtils.isNotNull(bundle)) {
            // tabInfo stays null without arguments, and initViews then skips the statistics
            // parameters.
            tabInfo = (HomePageTabInfo) bundle.getSerializable("pagetype");
        }

        View view = inflater.inflate(R.layout.el_activity_recyclerview, container, false);
        initViews(view);
        return view;
    }

    protected void initViews(View rootView) {
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh_view);
        refreshView.setSwipeEnable(true);
        isParentNotLoaded();

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        refreshView.setLayoutManager(layoutManager);
        GridSpacingDecoration decoration = new GridSpacingDecoration(layoutManager.getSpanCount(),
                SizeUtils.dip2px(10), true, true, false);
        refreshView.getRecyclerView().addItemDecoration(decoration);
        refreshView.setOnRefreshListener(this);

        adapter = new HotSessionAdapter(getActivity());
        refreshView.setAdapter(adapter);

        if (null != tabInfo) {
            adapter.setSourceParams("home_live_click", tabInfo.getStatname());
        }
    }

    @SuppressLint("CheckResult")
    public void prepareLoadingDialog(boolean isRefresh) {
        // Outside a refresh, a result that is present and not expired means no request is made at
        // all.
        if (isRefresh || rankResult == null || rankResult.isExpire()) {
            // Expiry is seconds in the result and milliseconds here. No result gives 60000, an
            // expire_time of 30 gives 30000, and 0 falls back to 60000.
            long expireTime = rankResult == null ? 60 * 1000 : rankResult.getExpire_time() * 1000;
            if (0 == expireTime) {
                expireTime = 60 * 1000;
            }
            // A refresh bypasses the cache, while other loads use a cached reply if one exists.
            // The mode is sent by its enum name together with the expiry.
            CacheMode mode = isRefresh ? CacheMode.NO_CACHE : CacheMode.IF_NONE_CACHE_REQUEST;
            ApiClient.getInstance().getLiveApiService().getClassifiedRankByCatagory(300, tabInfo.getTabid(), expireTime,
                    mode.name()).compose(RxTransformers.bindToLifecycle(this))
                    .subscribe(rankCallback);
        }
    }

    private void isParentNotLoaded() {
        // The empty view is created only once per fragment instance, and later calls keep it.
        if (emptyText == null) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout
                    .el_empty_layout_white, null,
                    false);
            emptyText = (TextView) layout.findViewById(R.id.empty_tv);
            emptyText.setText(com.tortavio.live.R.string.no_data);
            refreshView.setEmptyView(layout);
        }
    }

    @Override
    public void onRefresh() {
        prepareLoadingDialog(true);
    }

    protected ApiObserver<FreshRankResult> rankCallback = new ApiObserver<FreshRankResult>() {
        @Override
        public void onSuccess(FreshRankResult freshRankResult) {
            rankResult = freshRankResult;
            // Called on every new result before the adapter is filled. Later isExpire checks in
            // prepareLoadingDialog read this stored result.
            rankResult.updateExpireTime();
            refreshView.setOnRefreshComplete();
            adapter.setSessions(rankResult.getSessioninfos());

        }
    };


    @Override
    public void lazyLoad() {
        super.lazyLoad();
        Log.d("gyc_hh", this + "onFragmentResume");
        // The timer restarts right after the load is issued. If the reply has not arrived yet, the
        // timer is sized from the previous result, or from the 20 s default on the first visit.
        prepareLoadingDialog(false);
        isLoaded();
    }

    @Override
    public void lazyUnload() {
        super.lazyUnload();
        Log.d("gyc_hh", this + "onFragmentPause");
        if (null != timerDisposable) {
            // Stops the periodic reload while the fragment is hidden; the next lazyLoad starts a
            // new timer.
            timerDisposable.dispose();
        }
    }


    // 按过期时间定时刷新列表
    private void isLoaded() {
        // Disposes any earlier timer so that only one runs at a time.
        if (null != timerDisposable) {
            timerDisposable.dispose();
        }
        // The period is fixed when the timer starts. An expire_time of 15 gives 15000 ms between
        // ticks, while no result or 0 gives 20000 ms.
        long initialDelay = (null != rankResult &&  0 != rankResult.getExpire_time())
                ? rankResult.getExpire_time() * 1000 : 20 * 1000;
        timerDisposable = Observable.interval(initialDelay, initialDelay,
                TimeUnit.MILLISECONDS).compose(RxTransformers.bindToLifecycle(this)).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long tick) {
                // A result with expire_time 0 suppresses the periodic reload. Otherwise each tick
                // requests data only when prepareLoadingDialog finds the result missing or
                // expired.
                if (null != rankResult && 0 == rankResult.getExpire_time()) {
                    return;
                }
                prepareLoadingDialog(false);
            }
        }).subscribe();
    }

}
