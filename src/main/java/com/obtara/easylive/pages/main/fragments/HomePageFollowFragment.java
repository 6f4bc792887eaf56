/*
 * Shows a two-column grid in two sections, followed streamers first and recommended ones second.
 * Loading is chained: dispatchToChildFragments requests the follow list, and its callback rebuilds
 * mergeResult with one follow section and then calls isParentNotLoaded. Only that second callback
 * ends the refresh spinner, appends the recommend section and pushes both sections to the adapter
 * and the spacing decoration. prepareLoadingDialog skips the request unless it is forced, nothing
 * is loaded yet or the data has expired. A timer started in lazyLoad and disposed in lazyUnload
 * repeats that check at the server-given interval.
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
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.LazyLoadBaseFragment;
import com.obtara.easylive.model.FollowPageDetailsItemData;
import com.obtara.easylive.model.FreshRankResult;
import com.obtara.easylive.model.HomePageTabInfo;
import com.obtara.easylive.model.MainHotTabFollowMergeResult;
import com.obtara.easylive.model.MainHotTabFollowPageFollowResult;
import com.obtara.easylive.pages.main.adapter.FollowHotAdapter;
import com.obtara.easylive.ui.refresh.GridSpacingDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SizeUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomePageFollowFragment extends LazyLoadBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until createContentView has run; freshRankCallback returns early while it is still
     * null.
     */
    private PullToRefreshView refreshView;
    private FollowHotAdapter adapter;
    /**
     * Holds both requests' results: once set, index 0 is the follow section and index 1 the
     * recommend section. Its expire_time is in seconds and sets the cache age, the poll period and
     * whether the timer reloads.
     */
    private MainHotTabFollowMergeResult mergeResult;
    /**
     * Gets the follow section's item count after each recommend load.
     */
    private GridSpacingDecoration decoration;
    private TextView emptyText;
    private HomePageTabInfo tabInfo;
    /**
     * Handle of the running poll timer; it is disposed in lazyUnload and before a new timer
     * starts, so at most one runs.
     */
    protected Disposable pollDisposable;

    /**
     * A null result changes nothing here and starts no recommend request.
     */
    protected ApiObserver<MainHotTabFollowPageFollowResult> followCallback = new ApiObserver<MainHotTabFollowPageFollowResult>() {
        @Override
        public void onSuccess(MainHotTabFollowPageFollowResult result) {
            if (result != null) {
                FollowPageDetailsItemData followData = new FollowPageDetailsItemData();
                followData.setList(result.getList());
                followData.setTitle("我的关注");
                followData.setContentText("你关注的人还没有开播哦");
                // A new list replaces the old one rather than being appended to on each refresh;
                // the adapter keeps its sections until the recommend callback hands it this list.
                if (mergeResult != null && mergeResult.getData() != null) {
                    List<FollowPageDetailsItemData> datas = new ArrayList<>();
                    datas.add(followData);
                    mergeResult.setData(datas);
                } else {
                    List<FollowPageDetailsItemData> datas = new ArrayList<>();
                    datas.add(followData);
                    mergeResult = new MainHotTabFollowMergeResult(datas);
                }
                // Recommendations are fetched only once mergeResult holds the follow section,
                // because freshRankCallback trims and appends to that list.
                isParentNotLoaded();
            }
        }
    };
    /**
     * 推荐主播
     */
    protected ApiObserver2<FreshRankResult> freshRankCallback = new ApiObserver2<FreshRankResult>() {
        @Override
        public void onSuccess(FreshRankResult result) {
            if (result != null) {
                // Returns before touching the adapter if the views were never created.
                if(refreshView == null){
                    return;
                }
                refreshView.setOnRefreshComplete();
                FollowPageDetailsItemData recommendData = new FollowPageDetailsItemData();
                recommendData.setList(result.getSessioninfos());
                recommendData.setTitle("为你推荐");
                recommendData.setContentText("没有推荐的用户");
                // Everything after the follow section is dropped before the new section is added,
                // e.g. [follow, oldRecommend] becomes [follow] and then [follow, newRecommend].
                // This keeps repeated refreshes from stacking recommend sections.
                mergeResult.getData().subList(1, mergeResult.getData().size()).clear();
                mergeResult.getData().add(recommendData);
                mergeResult.updateExpireTime();
                // The server's expire_time, in seconds, replaces the previous one;
                // dispatchToChildFragments and startPolling multiply it by 1000.
                mergeResult.setExpire_time(result.getExpire_time());
                adapter.setSections(mergeResult.getData());
                // The follow list's size, or 0 when it is null or empty; e.g. three followed live
                // streamers give 3.
                decoration.setFirstSectionCount(!EmptyUtils.isEmpty(mergeResult.getData().get(0).getList()) ? mergeResult.getData().get(0).getList().size() : 0);
            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (EmptyUtils.isNotNull(bundle)) {
            tabInfo = (HomePageTabInfo) bundle.getSerializable("pagetype");
        }
        View view = inflater.inflate(R.layout.el_activity_recyclerview, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshView = view.findViewById(R.id.pull_to_refresh_view);
        refreshView.setSwipeEnable(true);
        // Two columns: section headers span both, and every other item takes one.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isSectionHeader(position)) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        refreshView.setLayoutManager(layoutManager);

        // Needs refreshView already found, since the empty view is set on it; the null check on
        // emptyText makes later calls do nothing.
        isLoaded();
        decoration = new GridSpacingDecoration(true, layoutManager.getSpanCount(), SizeUtils.dip2px(10.0F), true, true);
        refreshView.getRecyclerView().addItemDecoration(decoration);
        refreshView.setOnRefreshListener(this);
        adapter = new FollowHotAdapter(getActivity());
        // Items are tagged with a click source only when the fragment got a "pagetype" argument.
        if (tabInfo != null) {
            adapter.setSourceInfo("home_live_click", tabInfo.getStatname());
        }
        refreshView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    public void onRefresh() {
        // A pull always forces a network request that bypasses the cache.
        prepareLoadingDialog(true);
    }

    @SuppressLint("CheckResult")
    public void prepareLoadingDialog(final boolean forceRefresh) {
        // Requests only when forced, when nothing is loaded yet or when the held result has
        // expired; otherwise the shown data stays.
        if (forceRefresh || mergeResult == null || mergeResult.isExpire()) {
            dispatchToChildFragments(forceRefresh);
        }
    }

    private void dispatchToChildFragments(final boolean forceRefresh) {
        // Cache age in ms is expire_time seconds × 1000, or 60000 before any result; e.g.
        // expire_time 30 gives 30000, and 0 falls back to 60000 on the next line.
        long expire_time = mergeResult == null ? 60 * 1000L : mergeResult.getExpire_time() * 1000;
        expire_time = expire_time != 0 ? expire_time : 60 * 1000L;
        // A forced load ignores the cache; otherwise a cached response is used if one exists and
        // the network is asked only when none does.
        CacheMode mode = forceRefresh ? CacheMode.NO_CACHE : CacheMode.IF_NONE_CACHE_REQUEST;
        ApiClient.getInstance().getLiveApiService()
                .getFollowPageDetails(300, expire_time, mode.name())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(followCallback);
    }

    private void isParentNotLoaded() {
        // Always bypasses the cache, so recommendations are refetched after every follow load.
        ApiClient.getInstance().getRoomService().getFreshRank(10, 0L, CacheMode.NO_CACHE.name())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(freshRankCallback);
    }

    private void isLoaded() {
        if (emptyText == null) {
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.el_empty_layout_white, null, false);
            emptyText = emptyView.findViewById(R.id.empty_tv);
            emptyText.setText(com.tortavio.live.R.string.no_data);
            refreshView.setEmptyView(emptyView);
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        Log.d("gyc_hh", this + "onFragmentResume");
        // Becoming visible loads only if data is missing or expired, then restarts polling.
        prepareLoadingDialog(false);
        startPolling();
    }

    @Override
    public void lazyUnload() {
        super.lazyUnload();
        Log.d("gyc_hh", this + "onFragmentPause");
        // Stops polling while hidden; the next lazyLoad starts a new timer.
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
    }

    //启动定时轮询刷新
    private void startPolling() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
        // Poll period in ms is expire_time × 1000 when known and non-zero, else 20000; e.g.
        // expire_time 45 polls every 45000 ms. The period is fixed when the timer starts.
        long expireTime = mergeResult != null && mergeResult.getExpire_time() != 0 ? mergeResult.getExpire_time() * 1000 : 20 * 1000;
        pollDisposable = Observable.interval(expireTime, expireTime, TimeUnit.MILLISECONDS)
                .compose(RxTransformers.<Long>bindLifecycle(this))
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Reloads while nothing is loaded or the server gives a non-zero
                        // expire_time; with expire_time 0 the timer keeps ticking but does
                        // nothing. Even when called, prepareLoadingDialog(false) still requests
                        // only once the data has expired.
                        if (mergeResult == null || mergeResult.getExpire_time() != 0) {
                            prepareLoadingDialog(false);
                        }
                    }
                })
                .subscribe();
    }
}
