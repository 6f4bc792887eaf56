/*
 * Hosts a vertically paging, pull-to-refresh list of short videos and routes what the user does on
 * it. A PagerSnapHelper stops each fling on one item. When scrolling settles, the watch time of
 * the page being left may be reported over EventBus, the snapped index becomes currentPosition,
 * and past the list's midpoint more data is requested. Refresh and load-more both go through the
 * abstract dispatchToChildFragments, which subclasses implement. Item callbacks from
 * VideoListAdapter open the gift panel, follow an anchor or toggle a like; each updates the
 * visible ShortVideoViewHolder and posts an EventBus event. initData registers the network
 * receiver, and later lazyLoad and lazyUnload switch it, EventBus and player pausing as the tab
 * gains and loses visibility.
 */
package com.obtara.easylive.pages.main.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.lua.controller.TortavioLuaCocos2dx;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.auth.LoginManager;
import com.obtara.easylive.base.LazyLoadBaseFragment;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveCocosOverlay;
import com.obtara.easylive.live.receiver.gift.GiftCallback;
import com.obtara.easylive.live.receiver.gift.GiftComboPanel;
import com.obtara.easylive.live.receiver.gift.LiveRoomCallback;
import com.obtara.easylive.live.receiver.view.ViewStateProvider;
import com.obtara.easylive.live.receiver.view.PlayerStateListener;
import com.obtara.easylive.model.LiveGift;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.shortvideo.ReportShortVideoInfo;
import com.obtara.easylive.model.shortvideo.VideoInfoEntity;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.network.NetworkMonitor;
import com.obtara.easylive.pages.main.adapter.VideoListAdapter;
import com.obtara.easylive.pages.main.charge.GiftDialog;
import com.obtara.easylive.recivers.ShortVideoNetWorkChangeReceiver;
import com.obtara.easylive.ui.ShortVideoViewHolder;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ResizeLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class ShortVideoBaseFragment extends LazyLoadBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        TortavioLuaCocos2dx.CocosCallback,
        GiftCallback, PlayerStateListener,
        PullToRefreshView.LoadMoreListener,
        PullToRefreshView.ScrollListener,
        Cocos2dxHelper.Cocos2dxHelperListener {
    protected Activity hostActivity;
    protected PullToRefreshView refreshView;
    protected VideoListAdapter videoAdapter;
    protected LinearLayoutManager layoutManager;
    private boolean cocosCallbackReceived;
    protected ResizeLayout liveSurfaceLayout;
    protected LiveCocosOverlay liveRoomController;
    /**
     * Adapter index of the page the snap helper last settled on. It changes only when scrolling
     * goes idle, and it picks the holder for comment counts and the video for watch-time reports.
     */
    protected int currentPosition;
    protected List<VideoInfoEntity> videoList;
    protected LiveRoomCallback giftPresenter;

    /**
     * Debounce flag for the gift button: a click clears it and fragmentHandler sets it back 500 ms
     * later.
     */
    protected boolean clickEnabled = true;

    /**
     * Posts delayed messages back to this fragment through a weak reference, so a pending message
     * does not keep the fragment reachable.
     */
    protected FragmentHandler fragmentHandler = new FragmentHandler(this);
    protected boolean eventBusEnabled = true;
    protected ShortVideoNetWorkChangeReceiver networkChangeReceiver;
    protected SnapHelper snapHelper;
    protected boolean hasLoadedFirst = false;
    protected String searchKeyword;
    protected Disposable requestDisposable;
    /**
     * Sent as the "tab" extra of the pause broadcast so that receivers can tell which tab is being
     * hidden.
     */
    protected String tabName = "recommend";




    @Override
    protected void onViewReady(View contentView, Bundle savedInstanceState) {
        super.onViewReady(contentView, savedInstanceState);
    }



    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null, so this base class supplies no layout of its own.
        return null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the EventBus registration made in lazyLoad when eventBusEnabled is set,
        // and the receiver registration made in initData.
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(networkChangeReceiver);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (liveRoomController != null) {
            liveRoomController.resumeCocos();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (liveRoomController != null) {
            liveRoomController.hideAndPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs when the tab stops being visible. It cancels the pending request, asks this tab's
     * players to pause, and mutes network-change handling until lazyLoad turns it back
     * on.
     */
    @Override
    public void lazyUnload() {
        super.lazyUnload();
        if (null != requestDisposable) {
            requestDisposable.dispose();
        }
        Intent intent = new Intent("com.obtara.easylive.broadcastshort_video_need_pause");
        intent.putExtra("tab", tabName);
        LocalBroadcastUtils.sendBroadcastSync(intent);
        if (null != networkChangeReceiver) networkChangeReceiver.setEnabled(false);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // Calls the empty isLoaded hook before the receiver is set up.
        isLoaded();
        // Created disabled; lazyLoad enables it once the tab becomes visible, and lazyUnload
        // disables it again.
        networkChangeReceiver = new ShortVideoNetWorkChangeReceiver(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered on the host activity, which is why onDestroyView unregisters it through
        // getActivity() as well.
        getActivity().registerReceiver(networkChangeReceiver, filter);
    }

    public void isLoaded() {
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Bumps the count only on the holder currently at currentPosition; if that holder is gone
        // or of another type, nothing changes.
        if ("commentSuccessEvent".equals(event.getEvent())) {
            RecyclerView.ViewHolder holder = refreshView.findViewHolderAt(currentPosition);
            if (holder != null && holder instanceof ShortVideoViewHolder) {
                ((ShortVideoViewHolder) holder).incrementCommentCount();
            }
        } else if ("refreshData".equals(event.getEvent())) {
            // A "refreshData" event triggers the same full reload as a pull-to-refresh.
            dispatchToChildFragments(true);
        } else if ("elMyliveFollow".equals(event.getEvent())) {
            // The payload is a map with "userid" and "follow" strings; every video by that anchor
            // gets the new follow flag, for example follow "1" sets isfollow to 1, and then the
            // whole list is rebound.
            if (event.getObj() == null) {
                return;
            }
            if (videoList == null) return;
            Map<String, String> map = (Map<String, String>) event.getObj();
            String userid = map.get("userid");
            String follow = map.get("follow");
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getAnchorid().equals(userid)) {
                    // Integer.parseInt throws NumberFormatException if "follow" is not numeric.
                    videoList.get(i).getAnchorInfo().setIsfollow(Integer.parseInt(follow));
                }
            }
            videoAdapter.replaceData(videoList);
        }
    }

    /**
     * Wires the list so that this fragment is its refresh, load-more and scroll listener, which is
     * how snapping reaches onScrollStateChanged. hostActivity is the layout manager's context.
     */
    protected void initViews(View contentView) {
        snapHelper = new PagerSnapHelper();
        refreshView = (PullToRefreshView) contentView.findViewById(R.id.video_fragment_list);
        refreshView.attachSnapHelper(snapHelper);
        layoutManager = new LinearLayoutManager(hostActivity);
        refreshView.setLayoutManager(layoutManager);
        refreshView.setOnRefreshListener(this);
        refreshView.setLoadMoreListener(this);
        refreshView.addScrollListener(this);
        setupAdapter();

        liveSurfaceLayout = (ResizeLayout) contentView.findViewById(R.id.live_room_surfaceview);

    }



    /**
     * Binds the adapter callbacks: the gift button goes to onGiftButtonClicked, an item click to
     * followAnchor, a follow click to likeVideo, and the adapter's onRefresh finishes the host
     * activity. The source tags "find_live_click" and "live" go to the adapter.
     */
    protected void setupAdapter() {
        videoAdapter = new VideoListAdapter(this);
        refreshView.setAdapter(videoAdapter);
        videoAdapter.setSourceInfo("find_live_click", "live");
        videoAdapter.setListener(new VideoListAdapter.VideoItemListener() {
            @Override
            public void onGiftClick(int position) {
                onGiftButtonClicked(position);
            }

            @Override
            public void onItemClick(VideoInfoEntity videoInfoEntity, int position) {
                followAnchor(videoInfoEntity, position);
            }

            @Override
            public void onFollowClick(VideoInfoEntity videoInfoEntity, int position) {
                likeVideo(videoInfoEntity, position);
            }

            @Override
            public void onRefresh() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    protected LiveGift currentGift;
    protected GiftComboPanel comboGiftDialog;
    private RecyclerView.ViewHolder giftHolder;

    /**
     * Gifts of type 0 are ignored. Any other gift is remembered in currentGift, and a combo gift
     * (iscombo 1) finishes any open combo panel before a new one is shown.
     */
    @Override
    public void onGiftSelected(LiveGift liveGift) {
        if (liveGift.getType() == 0) {
        } else {
            currentGift = liveGift;
            if (liveGift.getIscombo() == 1) {
                dismissComboGift();
                comboGiftDialog = new GiftComboPanel(getContext(), new GiftComboPanel.ComboClickCallback() {
                    @Override
                    public void onComboSelected(int combo) {
                        // Reads currentGift at tap time, so a gift selected later changes what a
                        // combo tap sends, together with the chosen count.
                        giftPresenter.onGiftSent(currentGift, combo);
                    }
                });
                comboGiftDialog.show(getActivity());
            }
        }
    }


    /**
     * Finds the holder at position, then points the shared gift presenter at that item's anchor
     * and calls the presenter's onPause.
     */
    protected void showGiftPanel(final int position) {
        if (!UserSession.isLoggedIn()) {
            ToastUtil.showShortToast("未登录, 不能送礼");
        }
        giftHolder = refreshView.findViewHolderAt(position);
        // The presenter is created once and reused on later calls. Its ViewStateProvider reads the
        // holder looked up on the latest call.
        if (giftPresenter == null) {
            giftPresenter = new GiftDialog(this, this, 1, new ViewStateProvider() {
                @Override
                public boolean isReady() {
                    return ((ShortVideoViewHolder) giftHolder).praiseView.isFinished();
                }

                @Override
                public int getMode() {
                    return ((ShortVideoViewHolder) giftHolder).praiseView.getCurrentTime();
                }
            }, null);
        }
        // The anchor id is parsed as an int, so position must index videoList and the id must be
        // numeric, or this throws.
        giftPresenter.onLiveIdChanged(Integer.parseInt(videoList.get(position).getAnchorid()));
        giftPresenter.onPause();
    }


    @Override
    public void resetAll() {
        if (liveRoomController != null) {
            liveRoomController.loadScript();
        }
    }

    /**
     * Marks that a native callback arrived and hands the work to SerializableUtils.post instead of
     * running it on the caller's thread; only "ElEvent" is forwarded to onElEvent, together with
     * both data strings.
     */
    @Override
    public void handleCallbackFromJni(final String event, final String data1, final String data2) {
        this.cocosCallbackReceived = true;
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if ("ElEvent".equals(event)) {
                    ShortVideoBaseFragment.this.onElEvent(data1, data2);
                }
            }
        });
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * Acts only when scrolling comes to rest. findSnapView returns null when no item can be
     * snapped, for example with an empty list.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View snapView = snapHelper.findSnapView(layoutManager);
            if (snapView == null) {
                return;
            }
            // Runs before currentPosition is updated, so the watch-time report covers the page
            // being left.
            isParentNotLoaded();
            currentPosition = layoutManager.getPosition(snapView);
            Logger.debug("xhb", "cur pos:" + currentPosition);
            // Rebinds every visible holder so that they see the new currentPosition.
            videoAdapter.notifyDataSetChanged();
            // With 10 items, 10/2 = 5, so positions 5 to 8 request the next page and the last
            // position 9 does not. While searchKeyword is set, no more is loaded here.
            if (TextUtils.isEmpty(searchKeyword) && videoList != null && currentPosition >= videoList.size() / 2 && currentPosition != videoList.size() - 1) {
                Log.i("clm_gg", "loadmore");
                dispatchToChildFragments(false);
            }
        }
    }

    // Reports the watch time of the video at the current position once it was watched for at least a second
    private void isParentNotLoaded() {
        if (!EmptyUtils.isEmpty(videoList) && currentPosition < videoList.size()) {
            VideoInfoEntity video = videoList.get(currentPosition);
            if (video.getmWatchTime()<1000){
                return;
            }
            ReportShortVideoInfo reportShortVideoInfo = new ReportShortVideoInfo();
            reportShortVideoInfo.setVideoid(video.getId());
            reportShortVideoInfo.setUserid(String.valueOf(UserSession.getUserInfo().getUserId()));
            reportShortVideoInfo.setAnchorid(video.getAnchorid());
            // Converts the stored milliseconds to whole seconds for the report.
            reportShortVideoInfo.setWatchtime(video.getmWatchTime() / 1000);
            reportShortVideoInfo.setFinished(video.getmWatchFinished());
            MessageEvent event = new MessageEvent("reportShortVideo", reportShortVideoInfo);
            EventBus.getDefault().post(event);
        }
    }



    @Override
    public void onLoadMore() {
        // The list's own load-more trigger ends up in the same call as the midpoint check in
        // onScrollStateChanged.
        dispatchToChildFragments(false);
    }

    @Override
    public void onStateChanged(int newState) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onGiftShown() {

    }

    @Override
    public void onGiftHidden() {


    }


    @Override
    public void onRefresh() {
        // A pull-to-refresh requests a full reload (isRefresh true).
        dispatchToChildFragments(true);
    }


    /**
     * Ends the current combo panel through onFinished; the reference is kept, so a later call
     * repeats onFinished on the same panel.
     */
    public void dismissComboGift() {
        if (comboGiftDialog != null) {
            comboGiftDialog.onFinished();
        }
    }


    @Override
    public void runOnGLThread(Runnable runnable) {
       // With no controller, the runnable is dropped without being run.
       if (liveRoomController!=null){
           liveRoomController.queueGlEvent(runnable);
       }
    }


    /**
     * Hook for "ElEvent" callbacks from native code; it does nothing here.
     */
    protected void onElEvent(String event, String data) {

    }

    /**
     * 礼物点击
     */
    protected void onGiftButtonClicked(final int position) {
        // A user who is not logged in gets a login request posted on EventBus instead of the gift
        // panel.
        if (!UserSession.isLoggedIn()) {
            EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION,null));
            return;
        }
        // A second tap within 500 ms finds clickEnabled false and is ignored, until message 111
        // restores it.
        if (clickEnabled) {
            clickEnabled = false;
            fragmentHandler.sendEmptyMessageDelayed(111, 500);
            showGiftPanel(position);
        }
    }

    /**
     * 关注主播
     */
    protected void followAnchor(final VideoInfoEntity videoInfoEntity, final int position) {
        // Only acts when the anchor is not already followed (isfollow != 1); nothing here
        // unfollows. On success it marks the entity, refreshes the visible holder, posts
        // "followChangeEvent", and after a delay syncs every video by the same anchor.
        if (videoInfoEntity == null || videoInfoEntity.getAnchorInfo() == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (videoInfoEntity.getAnchorInfo().getIsfollow() != 1) {
            ApiClient.getInstance().getUserApi().followUserInSession(this, videoInfoEntity.getAnchorInfo().getUserId(),
                    videoInfoEntity.getAnchorInfo().getSessionid(), new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String data, VolleyError error) {
                            if (error == null && getActivity() != null) {
                                ToastUtil.showShortToast("关注成功！");
                                videoInfoEntity.getAnchorInfo().setIsfollow(1);
                                RecyclerView.ViewHolder holder = refreshView.findViewHolderAt(position);
                                if (holder != null && holder instanceof ShortVideoViewHolder) {
                                    ((ShortVideoViewHolder) holder).updateFollowState(videoInfoEntity, true);
                                }
                                EventBus.getDefault().post(new MessageEvent("followChangeEvent", videoInfoEntity));
                                // Waits 500 ms and delivers on the main thread, where replaceData
                                // can touch the adapter, and then sets isfollow to 1 on every
                                // entry by this anchor.
                                Observable.timer(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long t) throws Exception {
                                        for (int i = 0; i < videoList.size(); i++) {
                                            if (videoList.get(i).getAnchorid().equals(videoInfoEntity.getAnchorid())) {
                                                videoList.get(i).getAnchorInfo().setIsfollow(1);
                                            }
                                        }
                                        videoAdapter.replaceData(videoList);
                                    }
                                });
                            }
                        }
                    }.enableErrorToast());

        }
    }


    /**
     * 点赞
     */
    protected void likeVideo(final VideoInfoEntity entity, final int position) {
        // The same endpoint serves both like and unlike; the local state is flipped only on
        // success.
        ApiClient.getInstance().getLiveApiService().likeShortVideo(entity.getId(), entity.getAnchorid())
                .compose(RxTransformers.applyLifecycle(this)).subscribe(new ApiObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
                // An empty count counts as "0". Example: "5" already liked becomes 4 with
                // iscommended 0, and "0" not liked becomes 1. Decrements stop at 0, and a
                // non-numeric count throws.
                int commendnum = Integer.parseInt(TextUtils.isEmpty(entity.getCommendnum()) ? "0" : entity.getCommendnum());
                if (entity.isCommended()) {
                    commendnum = commendnum - 1;
                    if (commendnum < 0) {
                        commendnum = 0;
                    }
                } else {
                    commendnum = commendnum + 1;
                }
                entity.setCommendnum(String.valueOf(commendnum));
                entity.setIscommended(entity.isCommended() ? 0 : 1);
                RecyclerView.ViewHolder holder = refreshView.findViewHolderAt(position);
                if (holder != null && holder instanceof ShortVideoViewHolder) {
                    ((ShortVideoViewHolder) holder).updateLikeState(entity, true);

                }
                EventBus.getDefault().post(new MessageEvent("commendChangeEvent", entity));
            }

        });
    }

    /**
     * isRefresh is true for a full reload (pull-to-refresh or "refreshData") and false for the
     * next page (load-more, or scrolling past the midpoint).
     */
    protected abstract void dispatchToChildFragments(boolean isRefresh);

    /**
     * Static, so queued messages hold the fragment only weakly. Only message 111 is handled: it
     * turns the gift button back on.
     */
    public static class FragmentHandler extends Handler {
        protected WeakReference<ShortVideoBaseFragment> fragmentRef;

        private FragmentHandler(ShortVideoBaseFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.fragmentRef == null) {
                return;
            }
            ShortVideoBaseFragment fragment = fragmentRef.get();
            // Drops the message once the fragment has been collected, is detached, or its activity
            // is finishing.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            if (msg.what == 111) {
                fragment.clickEnabled = true;
            }
        }
    }

    protected int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Called when the tab becomes visible. The isRegistered check keeps repeated visits from
     * registering twice, which EventBus rejects with an exception.
     */
    @Override
    public void lazyLoad() {
        if (eventBusEnabled && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Shows the network toast only while the stored flag is still true and then stores false,
        // so it appears once per saved preference.
        if (NetworkMonitor.isNetworkConnected()&&PrefsUtil.getBoolean("short_video_mobile_network_hint",true)){
            ToastUtil.showLongToast("非wifi网络观看");
            PrefsUtil.putBooleanAsync("short_video_mobile_network_hint",false);
        }
        if (null != networkChangeReceiver) networkChangeReceiver.setEnabled(true);
    }



    @Override
    public void showDialog(String message, String title) {

    }
}
