/*
 * Shows the hot live list as a two-column grid with a header, banners and official rank entries.
 * Live sessions come through HotRankCache into rankCallback, which ends the pull-refresh, stores
 * the result and hands its sessions to the adapter. Banners and official ranks are fetched
 * separately by isParentNotLoaded and isLoaded. While the fragment is visible, HotFragmentHandler
 * reloads the ranking on a delay set by the latest result's expire_time; lazyUnload and
 * onDestroyView clear its queued messages.
 */
package com.obtara.easylive.pages.main.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.LazyLoadBaseFragment;
import com.obtara.easylive.global.HotRankCache;
import com.obtara.easylive.model.BannerEntity;
import com.obtara.easylive.model.HomePageTabInfo;
import com.obtara.easylive.model.HotRankResult;
import com.obtara.easylive.model.OfficialRankContent;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.main.adapter.HotRecyclerAdapter;
import com.obtara.easylive.ui.refresh.GridSpacingDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SizeUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomePageHotFragment extends LazyLoadBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private PullToRefreshView refreshView;
    private HotRecyclerAdapter adapter;
    private HomePageTabInfo tabInfo;
    /**
     * Holds this fragment only through a weak reference, so queued delayed messages do not keep it
     * alive.
     */
    private HotFragmentHandler handler = new HotFragmentHandler(this);
    /**
     * Latest ranking; its expire_time, in seconds, sets the poll delay, and 0 stops the timer from
     * reloading.
     */
    private HotRankResult rankResult;

    private HotRecyclerAdapter.OfficialClickListener itemClickListener = new HotRecyclerAdapter.OfficialClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view carries its OfficialRankContent as tag; a view without one is
            // ignored.
            OfficialRankContent officialRank = (OfficialRankContent) view.getTag();
            if (officialRank == null) return;
            // Appends "&type=" and the rank's type to the schema before routing; e.g. type 3 adds
            // "&type=3".
            SchemeRouter.handleUri(getActivity(), officialRank.getSchema() + "&type=" + officialRank.getType());

        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (EmptyUtils.isNotNull(bundle)) {
            tabInfo = (HomePageTabInfo) bundle.getSerializable("pagetype");
        }
        View view = inflater.inflate(R.layout.el_fragment_main_hot, parent, false);
        initViews(view);
        return view;
    }


    @Override
    protected void initData(Bundle bundle) {
        // Banners and official ranks load here; the live list itself is loaded only by lazyLoad,
        // onRefresh and the poll handler.
        isParentNotLoaded();
        isLoaded();

    }

    @Override
    public void lazyUnload() {
        super.lazyUnload();
        Log.d("gyc_hh", this + "onFragmentPause");
        // Stops the poll while hidden; lazyLoad queues a new first message.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        Log.d("gyc_hh", this + "onFragmentResume");
        // Loads without forcing (onRefresh passes true), then queues the first poll 20 s later
        // whatever expire_time is known.
        HotRankCache.getInstance().getHotRank(this, rankCallback, false);
        handler.sendEmptyMessageDelayed(1, 20 * 1000L);
    }

    private void initViews(View view) {
        refreshView = view.findViewById(R.id.hotList);
        refreshView.setSwipeEnable(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items the adapter marks as full span take both columns; all others take one.
                if (adapter.isFullSpanItem(position)) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        refreshView.setLayoutManager(layoutManager);
        refreshView.setOnRefreshListener(this);
        adapter = new HotRecyclerAdapter(getActivity());
        adapter.setShowHeader(true);
        adapter.setOfficialClickListener(itemClickListener);
        refreshView.setItemDecoration(new GridSpacingDecoration(layoutManager.getSpanCount(),
                SizeUtils.dip2px(10.0F), true, true, true));

        refreshView.setAdapter(adapter);

        if (tabInfo != null) {
            adapter.setSourceParams("home_live_click", tabInfo.getStatname());
        }
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // A pull reloads all three sources: the ranking with force set, plus banners and official
        // ranks.
        HotRankCache.getInstance().getHotRank(this, rankCallback, true);
        isParentNotLoaded();
        isLoaded();
    }

    /**
     * 加载 banner
     */
    private void isParentNotLoaded() {
        ApiClient.getInstance().getHomeApi().requestTopBanners(this, true, 0, new ApiResponseListener<List<BannerEntity>>() {
            @Override
            public void handleResult(List<BannerEntity> bannerEntities, VolleyError error) {
                // The error argument is not checked here; the list goes to the adapter as
                // received.
                if (adapter != null) {
                    adapter.setBanners(bannerEntities);
                }
            }
        });
    }

    private void isLoaded() {
        ApiClient.getInstance().getLiveApiService().getOfficialRankContent(CacheMode.NO_CACHE.name())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<List<OfficialRankContent>>() {
                    @Override
                    protected void onSuccess(List<OfficialRankContent> officialRankContents) {
                        // A null or empty list keeps the official ranks already shown.
                        if (EmptyUtils.isEmpty(officialRankContents)) {
                            return;
                        }
                        if (adapter != null) adapter.setOfficialRanks(officialRankContents);
                    }
                });
    }

    /**
     * 热门直播列表回调
     */
    private ApiResponseListener<HotRankResult> rankCallback = new ApiResponseListener<HotRankResult>() {
        @Override
        public void handleResult(HotRankResult hotRankResult, VolleyError error) {
            // Results are ignored if the views were never created.
            if(refreshView == null){
                return;
            }
            // The spinner stops before the result is checked, so a null result also ends the pull.
            refreshView.setOnRefreshComplete();
            // A null result also overwrites rankResult, which makes the next poll reload and use
            // the 20 s delay.
            rankResult = hotRankResult;
            if (adapter != null && rankResult != null) adapter.setSessions(rankResult.getSessioninfos());

        }
    }.enableErrorToast();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears queued polls so no message outlives the view.
        handler.removeCallbacksAndMessages(null);
    }

    private static class HotFragmentHandler extends Handler {
        private WeakReference<HomePageHotFragment> fragmentRef;

        public HotFragmentHandler(HomePageHotFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null) {
                return;
            }
            HomePageHotFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Reloads unless the last result has expire_time 0; with no result yet it
                    // always reloads.
                    if (fragment.rankResult == null || fragment.rankResult.getExpire_time() != 0) {
                        HotRankCache.getInstance().getHotRank(this, fragment.rankCallback, false);
                    }
                    // Drops any other queued poll so only one stays pending, e.g. one that
                    // lazyLoad queued again.
                    removeMessages(1);
                    // Next delay is expire_time × 1000 ms when known and non-zero, else 20000;
                    // e.g. expire_time 15 gives 15000 ms.
                    sendEmptyMessageDelayed(1, (fragment.rankResult != null && fragment.rankResult.getExpire_time() != 0)
                            ? fragment.rankResult.getExpire_time() * 1000 : 20 * 1000L);
                    break;
            }
        }
    }
}
