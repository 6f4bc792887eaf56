/*
 * Runs the viewer side of a live room. A vertical pager of anchor sessions carries one root
 * layout, which is moved onto whichever page settles, and one static player instance is reused
 * across sessions. Session data comes from the launch list and then from a room verification
 * request. applySessionInfo builds the viewer fragment when the live type changes, restarts
 * playback when the subscribe URL changes, and connects the web socket. Socket messages enter
 * through dispatch and go to local handlers, then the lifecycle dispatcher, then the fragment.
 * Page switches, the end-of-live page and finish each queue one watch-time report while
 * pendingStatsReport is set.
 */
package com.obtara.easylive.live.receiver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.live.R;
import com.tortavio.songstudio.video.decoder.DecodeResultCallback;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.auth.LoginManager;
import com.obtara.easylive.global.AppFlags;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.LiveTimeStatistics;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.live.livemsg.MessageListener;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.receiver.adapter.AnchorPagerAdapter;
import com.obtara.easylive.live.receiver.adapter.FragmentListAdapter;
import com.obtara.easylive.live.receiver.fragment.EmptyFloatLayerFragment;
import com.obtara.easylive.live.receiver.fragment.LiveAudioViewerFragment;
import com.obtara.easylive.live.receiver.fragment.LiveVideoViewerFragment;
import com.obtara.easylive.live.receiver.fragment.LiveViewerBaseFragment;
import com.obtara.easylive.live.receiver.fragment.ViewerCompleteFragment;
import com.obtara.easylive.live.receiver.gift.AnchorLeaveBroadcaster;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.live.receiver.gift.ViewerPlayerController;
import com.obtara.easylive.live.receiver.player.LivePlayer;
import com.obtara.easylive.live.receiver.player.exception.VideoException;
import com.obtara.easylive.live.receiver.view.AnchorGsView;
import com.obtara.easylive.live.receiver.view.LiveInfoView;
import com.obtara.easylive.live.screenrecord.LiveScreenRecordManager;
import com.obtara.easylive.log.ELog;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.Rtmp;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.CustomVerticalViewPager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.DateUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 观众端直播间activity
 */
public class LiveViewerActivity extends LiveBaseActivity implements ActivityTracker.ForegroundListener, MessageListener {
    /**
     * Inflated without a parent in initView and reparented by the page transformer onto the
     * settled AnchorGsView page, so it moves between pages.
     */
    public FrameLayout rootLayout;
    private ImageView backgroundImageView;
    private ImageView maskImageView;
    private ImageView blurBackgroundView;
    private ViewerPlayerController playController;
    public LiveViewerBaseFragment viewerFragment;
    private LiveInfoView infoView;
    /**
     * Set only while the market_evaluate_dialog preference is false. finish applies the same check
     * before turning the elapsed time into minutes.
     */
    private long startTimeMillis;
    private CustomVerticalViewPager verticalViewPager;
    private AnchorPagerAdapter pagerAdapter;
    private LiveTimeStatistics statsTracker;
    /**
     * Set when a session with a new id is applied. Cleared right after queueReport on a page
     * switch, in showCompleteFragment or in finish, so each session queues at most one report.
     */
    private boolean pendingStatsReport;
    private AnchorGsView anchorGsView;
    /**
     * Id of the last applied session. It starts at 0, so the first real session always counts as a
     * new room rather than a resumed one.
     */
    private int sessionId;
    /**
     * Starts at 0, so the first applySessionInfo carrying any other live type builds the inner
     * fragment pager.
     */
    private int liveType = 0;
    private int currentPageIndex;
    /**
     * Starts true so the transformer attaches rootLayout to the first page that settles.
     * onPageSelected sets it again on every later selection.
     */
    private boolean pageChangePending = true;
    /**
     * The first settled page is the session this activity was opened with, so that one pass must
     * not navigate again.
     */
    private boolean skipFirstPageSelect = true;
    /**
     * Static, so it outlives any single activity instance. initEvents creates it only when it is
     * null, and onDestroy detaches its callbacks but keeps the instance.
     */
    private static LivePlayer sharedPlayer;

    /**
     * Used as the fallback in dispatch for event codes this activity does not handle itself.
     */
    private MessageListener.ModelDispatcher lifecycleListener = new MessageListener.ModelDispatcher(this);

    public static synchronized LivePlayer getSharedPlayer() {
        return sharedPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Watch-time tracking for the preference-gated duration is only started when the flag is
        // unset. finish checks the same flag before reading startTimeMillis.
        if (!PrefsUtil.getBoolean("market_evaluate_dialog")) {
            startTimeMillis = System.currentTimeMillis();
        }
        getWindow().setBackgroundDrawableResource(R.color.el_transparent);
        // Registered here and removed in onDestroy, so onBackground and onForeground reach only a
        // live instance.
        ActivityTracker.addListener(this);
        ActivityTracker.finishActivitiesAbove(LiveMicActivity.class.getSimpleName());
        ActivityTracker.finishActivitiesAbove(LiveReplayActivity.class.getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so onMessageEvent receives events only
        // while the activity is started.
        EventBus.getDefault().register(this);
        // The fatal-decode callback is installed only when the native layer reports hardware codec
        // support. A failure during playback stores video_harddecode as false and shows a toast. A
        // failure while stopped is only counted.
        if (sharedPlayer != null && sharedPlayer.isHWCodecAvaliableFromNative()) {
            sharedPlayer.setDecodeCallback(new DecodeResultCallback() {
                @Override
                public void onFatalError() {
                    if (sharedPlayer != null && sharedPlayer.isPlaying()) {
                        ELog.debug("LiveViewerActivity", "onFatalError===========");
                        StatsUtils.onEventWithLabel(LiveViewerActivity.this, "live_player_hw_codec_error", "playing");
                        ToastUtil.showShortToast("播放器遇到点问题");
                        SPUtils.getInstance().put("video_harddecode", false);
                    } else {
                        StatsUtils.onEventWithLabel(LiveViewerActivity.this, "live_player_hw_codec_error", "stoped");
                    }
                }
            });
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ELog.info("LiveViewerActivity", "onNewIntent LiveVideoViewerFragment:" + viewerFragment);
        super.onNewIntent(intent);
        // Replacing the intent must happen before initData(null), so the data is read from the new
        // launch and not the old one.
        setIntent(intent);
        // Clears any end-of-live page and resets the fragment's state, then detaches childView.
        // This lets initData and initEvents rebuild the room for the new session from a clean
        // state.
        removeCompleteFragment();
        if (isViewerFragmentReady()) {
            viewerFragment.resetLiveState();
        }
        if (childView != null && childView.getParent() != null) {
            ((ViewGroup) childView.getParent()).removeView(childView);
        }
        initData(null);
        initEvents();
        showSocketDialog();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        // Inflated with a null parent so the page transformer can later add it to whichever pager
        // page is current.
        rootLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.el_root_live_viewer, null);
        contentContainer = rootLayout;
        verticalViewPager = (CustomVerticalViewPager) findViewById(R.id.live_viewer_vertical_viewpager);
        pagerAdapter = new AnchorPagerAdapter(this);
        verticalViewPager.setAdapter(pagerAdapter);
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only records the position and flags the change. The actual switch waits until
                // transformPage sees that page at offset 0.
                pageChangePending = true;
                sessionIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        verticalViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Acts once per selection: the page must have finished scrolling (position 0) and
                // its view id must equal sessionIndex. The check relies on each page's id matching
                // its adapter position.
                if (pageChangePending && position == 0 && page.getId() == sessionIndex) {
                    pageChangePending = false;
                    anchorGsView = (AnchorGsView) page;
                    StatsUtils.onEvent(LiveViewerActivity.this, "live_vertical_viewpager");

                    // Detaches the root from the page it previously sat on and turns that page's
                    // image back on, then adds it at index 0 of the new page.
                    if (rootLayout.getParent() != null && rootLayout.getParent() != verticalViewPager) {
                        ((AnchorGsView) rootLayout.getParent()).setGsIvVisible(true);
                        ((AnchorGsView) rootLayout.getParent()).removeView(rootLayout);

                    }
                    if (rootLayout.getParent() == null) {
                        anchorGsView.addView(rootLayout, 0);
                    }
                    if (skipFirstPageSelect) {
                        skipFirstPageSelect = false;
                        // initialize to first page
                    } else {
                        // Closes the session being left: it adds the foreground time since the
                        // last front point and queues a report. Live type 1 is reported as 1, and
                        // any other type as 2.
                        if (pendingStatsReport) {
                            statsTracker.addFrontLiveTime(statsTracker.calculateDuration(1));
                            statsTracker.queueReport(getSessionInfo().getSessionid(), getSessionInfo().getLivetype() == 1 ? 1 : 2, getSessionInfo().getAnchorid());
                            pendingStatsReport = false;
                        }
                        // Opens the newly selected entry of the shared session list through the
                        // navigator, with "liveviewer" as the source label.
                        LiveNavigator.openAt(LiveViewerActivity.this, sessionInfoList, sessionIndex, "liveviewer", "");
                    }
                    if (infoView != null && sharedPlayer != null) {
                        infoView.setPlayer(sharedPlayer);
                    }
                } else if (isViewerFragmentReady()) {
                    viewerFragment.cancelComboGift();
                }
            }
        });
        infoView = (LiveInfoView) rootLayout.findViewById(R.id.live_viewer_infoview);
        infoView.init();
        playController = new ViewerPlayerController(this);
        statsTracker = new LiveTimeStatistics();
    }


    /**
     * True when the added fragment either allows gifts or reports an Agora connection. Player
     * start and restart are skipped in that state so the stream player doesn't compete with the
     * mic connection.
     */
    private boolean isInMicRoom() {
        return isViewerFragmentReady() && (viewerFragment.canShowGift() || viewerFragment.isAgoraConnected());
    }

    @Override
    protected void initEvents() {
        // Without session info, or before initView has created infoView, the room can't be built,
        // so the activity finishes.
        if (EmptyUtils.isNull(getSessionInfo()) || infoView == null) {
            ELog.error("LiveViewerActivity", "getSessionInfo is null");
            finish();
            return;
        }
        pagerAdapter.setSessions(sessionInfoList);
        // Keeps the pager in step with the shared list and index, which onNewIntent may have
        // changed.
        verticalViewPager.setCurrentItem(sessionIndex);
        infoView.setBackViewUrl(getSessionInfo().getAnchorinfo() == null ? "" : getSessionInfo().getAnchorinfo().getHeadPhoto(),
                ImageManager.ImageType.SMALL);
        // The player is created from the first session only. Later sessions reach it through
        // setSessionInfo, which forwards each update.
        if(sharedPlayer==null){
            sharedPlayer  = LivePlayer.create(getSessionInfo());
        }
        // Playback starts only if the player has not started yet and the viewer is not in a mic
        // room, so re-running initEvents does not restart a live stream.
        if (!sharedPlayer.isStarted()) {
            //连麦没有播放
            if (!isInMicRoom()) {
                sharedPlayer.startPlayback(getSessionInfo().getRtmp());
            }
        }
        // Once a stream URL is pulled successfully, the posted task hides the page placeholder
        // image and logs the URL in the fragment.
        sharedPlayer.setUrlCallback(url -> {
            SerializableUtils.post(()->{
                if(anchorGsView != null) {
                    anchorGsView.setGsIvVisible(false);
                }
                if (isViewerFragmentReady()) {
                    viewerFragment.onLog("拉流成功：" + url);
                }
            });
        });
        playController.bindActivity(this);
        infoView.setPlayController(playController);
        infoView.setPlayer(sharedPlayer);
        updateBackground();
        // Room verification runs only for logged-in users. A later login request arrives through
        // onMessageEvent, which fetches the user and then verifies.
        loadSessionIfLoggedIn();
    }

    /**
     * For live type 2 it puts a background image at index 0 and a 20% black mask at index 1, and
     * hides infoView once the bitmap loads. Any other type removes both and shows infoView again.
     */
    private void updateBackground() {
        if (getSessionInfo() == null) {
            return;
        }
        if (getSessionInfo().getLivetype() == 2) {
            if (backgroundImageView == null) {
                backgroundImageView = new ImageView(this);
                backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (rootLayout != null) {
                    rootLayout.addView(backgroundImageView, 0);
                }
            }
            ImageManager.loadBitmap(AppContextHolder.getContext(), getSessionInfo().getBgimage(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // The bitmap arrives asynchronously, so the activity may already be gone.
                    // Without this check the callback would touch views of a finished activity.
                    if (!ActivityUtils.isActivityValid(LiveViewerActivity.this)) {
                        return;
                    }
                    if (rootLayout != null && backgroundImageView != null) {
                        backgroundImageView.setImageBitmap(resource);
                    }

                    // Created only once per background. Index 1 places the mask directly above the
                    // background image and below the rest of rootLayout.
                    if (maskImageView == null) {
                        maskImageView = new ImageView(LiveViewerActivity.this);
                        maskImageView.setImageResource(R.color.el_black_alpha_20);
                        rootLayout.addView(maskImageView, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                    if (anchorGsView != null) {
                        anchorGsView.setGsIvVisible(false);
                    }
                }
            });
        } else {
            // A view is nulled only when it was attached. This lets the next livetype 2 session
            // create it afresh.
            if (backgroundImageView != null && backgroundImageView.getParent() != null) {
                ((ViewGroup) backgroundImageView.getParent()).removeView(backgroundImageView);
                backgroundImageView = null;
            }
            if (maskImageView != null && maskImageView.getParent() != null) {
                ((ViewGroup) maskImageView.getParent()).removeView(maskImageView);
                maskImageView = null;
            }
            if (infoView != null) {
                infoView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Forwards layout offsets to the fragment's debug info, and only while the fragment is added.
     */
    public void onViewerLayoutChanged(int offsetBottom, int offsetTop, int left, int top) {
        if (isViewerFragmentReady()) {
            viewerFragment.updateDebugInfo(offsetBottom, offsetTop, left, top);
        }
    }

    public void showSocketDialog() {
        if (isViewerFragmentReady()) {
            viewerFragment.clearDebugInfo();
        }
    }

    @Override
    public void onBackground() {
        ELog.debug("gyc_time", "onApplicationInBackground");
        // Closes the foreground interval (duration kind 1) and starts a background one.
        // onForeground does the reverse with kind 2.
        statsTracker.addFrontLiveTime(statsTracker.calculateDuration(1));
        statsTracker.setLastBgTimePoint(System.currentTimeMillis());
        // In a mic room only the multi-live session is paused, and the stream player is not sent
        // to the background.
        if (isViewerFragmentReady() && (viewerFragment.isAgoraConnected() || viewerFragment.canShowGift())) {
            viewerFragment.pauseMultiLive();
            return;
        }
        if (!isFinishing() && sharedPlayer != null) {
            sharedPlayer.onApplicationBackGround();
        }

        if (isViewerFragmentReady()) {
            viewerFragment.onPlayerPaused();
        }
    }

    @Override
    public void onForeground() {
        ELog.debug("gyc_time", "onApplicationInForground");
        // Mirrors onBackground: background time is added and the foreground start point is reset
        // before the player resumes.
        statsTracker.addBgLiveTime(statsTracker.calculateDuration(2));
        statsTracker.setLastFrontTimePoint(System.currentTimeMillis());
        if(sharedPlayer != null) {
            sharedPlayer.onApplicationInGround();
        }
        if(isViewerFragmentReady()) {
            viewerFragment.onPlayerPaused();
            // The multi-live session resumes only when it is active, which is the same condition
            // that paused it in onBackground.
            if (viewerFragment.isAgoraConnected() || viewerFragment.canShowGift()) {
                viewerFragment.resumeMultiLive();
            }}
    }

    private void loadSessionIfLoggedIn() {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        fetchSessionInfo();
    }

    private void fetchSessionInfo() {
        // Verifies the room on an io thread and handles the result on the main thread. On success
        // the result goes to applySessionInfo unless the activity is finishing. On failure a
        // dialog shows the error message, or a default retry text when that is empty, and tapping
        // it finishes.
        ApiClient.getInstance().getRoomService().verifyRoom(getSessionInfo().getAnchorid(), getSessionInfo().getSessionid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver2<SessionInfo>() {
                    @Override
                    public void onSuccess(SessionInfo response) {
                        if (isFinishing()) {
                            return;
                        }
                        applySessionInfo(response);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        String message = e.getMessage();
                        if (TextUtils.isEmpty(message)) {
                            message = "验证失败, 请点击重试!";
                        }
                        DialogUtils.showAlertDialog(LiveViewerActivity.this, message, "",
                                false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    }
                });
    }

    public void setViewerFragment(LiveViewerBaseFragment fragment) {
        this.viewerFragment = fragment;
        if (this.viewerFragment != null) {
            // Whenever a fragment is attached, it refreshes its mix info at once.
            this.viewerFragment.updateMixInfo();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                // Restores the session from the same extra key the launcher uses and reconnects
                // the socket before the base restore runs. Any exception, for example from a
                // missing saved session, is only printed.
                setSessionInfo((SessionInfo) savedInstanceState.getSerializable("intent_verifyroom_model"));
                connectWebSocket(getSessionInfo().getWs_url(), getSessionInfo().getAnchorid(), getSessionInfo().getSessionid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Skips the restart in a mic room or without session or rtmp data. A player that is playing
     * restarts in place. Otherwise the rtmp uid is set to the current time and infoView starts
     * playback.
     */
    private void restartPlayer() {
        if (isInMicRoom()) {
            ELog.debug("LiveViewerActivity", "in mic room , not restart player");
            return;
        }
        SessionInfo sessionInfo = getSessionInfo();
        if (sessionInfo == null) {
            return;
        }
        Rtmp rtmp = sessionInfo.getRtmp();
        if (rtmp == null) {
            return;
        }
        if (sharedPlayer != null && sharedPlayer.isPlaying()) {
            sharedPlayer.restartPlayback(rtmp);
        } else if (infoView != null) {
            rtmp.setUid(System.currentTimeMillis());
            infoView.playStream(rtmp);
        }

    }

    private void applySessionInfo(SessionInfo sessionInfo) {
        // 校验数据
        if (sessionInfo == null) {
            return;
        }
        // Compares the id against the previously applied one. For example, a second verification
        // of session 57 after 57 counts as a resume and does not reset statistics.
        boolean isResumeRoom = sessionInfo.getSessionid() == this.sessionId;
        this.sessionId = sessionInfo.getSessionid();
        boolean isLiveTypeChanged = liveType != sessionInfo.getLivetype();
        // 直播类型变化时切换view
        if (isLiveTypeChanged) {
            // A change in live type rebuilds the inner pager with an empty float layer at 0 and a
            // video or audio viewer fragment at 1. It selects page 1 and keeps that fragment as
            // viewerFragment.
            ViewPager viewPager = (ViewPager) rootLayout.findViewById(R.id.live_viewer_viewpager);
            FragmentListAdapter pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(),
                    new EmptyFloatLayerFragment(),
                    sessionInfo.isVideoLiveType() ? new LiveVideoViewerFragment() : new LiveAudioViewerFragment());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(1);
            viewerFragment = (LiveViewerBaseFragment) pagerAdapter.getItem(1);
        }
        liveType = sessionInfo.getLivetype();
        // An isfollow value of 2 means the viewer was kicked. Playback stops, a toast appears, and
        // the activity finishes 1000 ms later so the toast can be seen.
        if (sessionInfo.getIsfollow() == 2) {
            ToastUtil.showLongToast(R.string.kick_off_by_anchor);
            stopPlayback();
            SerializableUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }
        // Live sessions of another anchor go through the full room setup. A non-live session, or
        // the user's own live session, takes the end-of-live path below.
        if (sessionInfo.isLiveMode() && sessionInfo.getAnchorid() != UserSession.getUserInfo().getUserId()) {
            if (shouldIgnoreSession(sessionInfo)) {
                ELog.error("LiveViewerActivity",
                        "checkAuthorIsNotLive(model): true");
                return;
            }
            SessionInfo oldSessionInfo = getSessionInfo();
            setSessionInfo(sessionInfo);
            String newSubscribedUrl = sessionInfo.getRtmp() == null ? null : sessionInfo.getRtmp().getSubscribeUrl();
            String oldSubscribedUrl = oldSessionInfo == null || oldSessionInfo.getRtmp() == null ? null : oldSessionInfo
                    .getRtmp().getSubscribeUrl();
            ELog.debug("LiveViewerActivity", "newSubscribedUrl:" + newSubscribedUrl
                    + ",oldSubscribedUrl:" + oldSubscribedUrl);
            // Playback restarts only when the new subscribe URL is non-blank and differs from the
            // old one, where null counts as different. Type 1 restarts at once. Other types stop
            // first and restart 500 ms later.
            if (!EmptyUtils.isBlank(newSubscribedUrl) && !newSubscribedUrl.equals(oldSubscribedUrl)) {
                if (AppFlags.enabled) {
                    ToastUtil.showShortToast("播放地址有更新,重新加载");
                }
                if (getSessionInfo().getLivetype() == 1) {
                    restartPlayer();
                } else {
                    stopPlayback();
                    SerializableUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restartPlayer();
                        }
                    }, 500);
                }
            }
            // The socket is connected with the updated session's URL, anchor and id. This runs
            // after setSessionInfo so the new values are used.
            connectWebSocket(getSessionInfo().getWs_url(), getSessionInfo().getAnchorid(), getSessionInfo().getSessionid());
            viewerFragment.scheduleNotice(getSessionInfo().getIsconsume());
            viewerFragment.refreshAnchorInfo();
            if (infoView != null) {
                // An iscanlandscape value of 1 pauses infoView and shows the common background.
                // Any other value resumes it and removes that background.
                if (getSessionInfo().getIscanlandscape() == 1) {
                    infoView.pause();
                    showBlurBackground();
                } else {
                    infoView.resume();
                    hideBlurBackground();
                }
            }
            LocalBroadcastUtils.sendBarrageTextUpdate();
            LocalBroadcastUtils.sendWorldTextHint();
            // Only a different session id resets the statistics and marks a report as pending. A
            // re-verified room keeps its accumulated times.
            if (!isResumeRoom) {
                statsTracker.resetTime();
                statsTracker.setLastFrontTimePoint(System.currentTimeMillis());
                pendingStatsReport = true;
            }
        } else {
            // 此时是未直播, 刷新数据与UI
            setSessionInfo(sessionInfo);
            // Shows the non-live state by dismissing the dialog and running the end-of-live path
            // with a null model, which brings up the complete page.
            dismissDialog(dialog);
            updateUserCount(null);
            ELog.error("LiveViewerActivity",
                    "model.getStatus : " + sessionInfo.getStatus() + ", is myself living :"
                            + (sessionInfo.getAnchorid() == UserSession.getUserInfo().getUserId()));
        }
    }

    // 显示通用背景图
    private void showBlurBackground() {
        if (blurBackgroundView == null) {
            blurBackgroundView = new ImageView(this);
            blurBackgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Falls back to a plain color if decoding the drawable runs out of memory.
            try {
                blurBackgroundView.setBackgroundResource(R.drawable.el_live_bg_common);
            } catch (OutOfMemoryError e) {
                blurBackgroundView.setBackgroundColor(getResources().getColor(R.color.el_live_room_bg));
            }
            if (rootLayout != null) {
                rootLayout.addView(blurBackgroundView, 0);
            }
        }
    }

    /**
     * Nulls the view only when it was attached, so showBlurBackground can create a new one the
     * next time it is needed.
     */
    private void hideBlurBackground() {
        if (blurBackgroundView != null && blurBackgroundView.getParent() != null) {
            ((ViewGroup) blurBackgroundView.getParent()).removeView(blurBackgroundView);
            blurBackgroundView = null;
        }
    }

    @Override
    public synchronized void setSessionInfo(SessionInfo sessionInfo) {
        super.setSessionInfo(sessionInfo);
        if (sharedPlayer != null) {
            sharedPlayer.setSessionInfo(sessionInfo);
        }
    }

    private boolean isViewerFragmentReady() {
        // Fragment callbacks are delegated only after the fragment is attached, so calls made
        // before attach are dropped.
        return viewerFragment != null && viewerFragment.isAdded();
    }

    /**
     * 直播结束, 显示结束页
     */
    private void showCompleteFragment() {
        // Tears down the fragment's resources and sends the pending report before showing the end
        // page, so the session's watch time is reported even though playback is over.
        if (!ActivityUtils.isActivityValid(this)) {
            return;
        }
        if(anchorGsView != null) {
            anchorGsView.setGsIvVisible(false);
        }
        if (isViewerFragmentReady()) {
            viewerFragment.releaseResources();
        }

        if (pendingStatsReport) {
            statsTracker.addFrontLiveTime(statsTracker.calculateDuration(1));
            statsTracker.queueReport(getSessionInfo().getSessionid(), getSessionInfo().getLivetype() == 1 ? 1 : 2, getSessionInfo().getAnchorid());
            pendingStatsReport = false;
        }

        // The end page appears only if the current layout contains its container.
        if (findViewById(R.id.live_viewer_complete_parent) == null)
            return;
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment replaceFragment = new ViewerCompleteFragment();
            transaction.replace(R.id.live_viewer_complete_parent, replaceFragment);
            // Allowing state loss avoids the exception a normal commit throws once the activity
            // state has been saved, which can happen when a socket message arrives in the
            // background.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            ELog.error("LiveViewerActivity", "showCompleteFragment" + e.getMessage());
        }

    }

    /**
     * 移除结束fragment
     */
    private void removeCompleteFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // Only the first ViewerCompleteFragment found is removed.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof ViewerCompleteFragment) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                break;
            }
        }
    }

    @Override
    public void onVideoException(VideoException exception) {
        // Playback stops before the finishing check. Flags 0 and 1 are silent, and any other flag
        // shows an error dialog whose button finishes the activity.
        stopPlayback();
        if (isFinishing()) {
            return;
        }
        switch (exception.getFlag()) {
        case 0:
        case 1:
            break;
        default:
            // 播放失败
            DialogUtils.showAlertDialog(this, getString(R.string.live_room_error), ""
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            break;
        }
    }

    private void stopPlayback() {
        if (playController != null) {
            playController.stopPlayer();
        }
    }

    // 释放资源
    @Override
    protected void release() {
        // Ends the play controller and clears the surface callback before nulling infoView, then
        // dismisses any open dialog.
        super.release();
        if(playController != null) {
            playController.onFinish();
        }
        if (infoView != null) {
            infoView.clearSurfaceCallback();
            infoView = null;
        }
        if (dialog != null) {
            dismissDialog(dialog);
            dialog = null;
        }

    }

    @Override
    public void onScreenRecordEvent(LiveScreenRecordManager manager) {
        // Recording starts only when both the shared player and an AAC file are available.
        File aacFile = manager.createAacFile();
        if(sharedPlayer!=null && aacFile != null){
            sharedPlayer.startScreenRecord(aacFile.getPath());
        }
    }

    @Override
    public void onLiveEnd() {
        if(sharedPlayer !=null){
            sharedPlayer.stopScreenRecord();
        }

    }

    @Override
    protected boolean isDialogSuppressed() {
        // The dialog is suppressed while the session status is "notlive".
        return getSessionInfo() != null && "notlive".equals(getSessionInfo().getStatus());
    }


    public void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {
        // A login request fetches the user, stores it, and then re-runs room verification. A
        // failure is passed to the manager's error handler.
        if (LoginManager.REQUEST_LOGIN_ACTION.equals(messageEvent.getEvent())) {
            EasyLiveManager.getInstance().requestUser(this, new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    BaseUserInfo user = (BaseUserInfo) data;
                    EasyLiveManager.getInstance().setUserInfo(user);
                    fetchSessionInfo();
                }

                @Override
                public void onFailure(int code, String msg) {
                    EasyLiveManager.getInstance().notifyError(code, msg);
                }
            });
        }
    }

    /**
     * 是否忽略本场直播 (当前场次未直播, 或者主播ID与登录ID相同)
     *
     * @param sessionInfo
     * @return true: 忽略当前场次
     */
    @Override
    protected boolean shouldIgnoreSession(SessionInfo sessionInfo) {
        // A null session is not ignored. A "live" session is kept when UserSession.getInstance()
        // is null or the anchor is another user. Otherwise the dialog closes and the end path runs
        // before true is returned.
        if (sessionInfo == null) {
            return false;
        }
        if ("live".equals(sessionInfo.getStatus())
                && (UserSession.getInstance() == null || sessionInfo.getAnchorid() != UserSession.getUserInfo().getUserId())) {
            return false;
        }

        dismissDialog(dialog);
        updateUserCount(null);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The static player outlives this activity, so its URL and decode callbacks are cleared
        // here. Otherwise they would keep a reference to the destroyed activity.
        ActivityTracker.removeListener(this);
        stopPlayback();
        if (sharedPlayer != null) {
            sharedPlayer.setUrlCallback(null);
            sharedPlayer.setDecodeCallback(null);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.el_live_viewer_activity;
    }

    @Override
    public void finish() {
        if (!PrefsUtil.getBoolean("market_evaluate_dialog")) {
            long currentTimeMillis = System.currentTimeMillis();
            // Elapsed time in minutes, added to the float stored under today's date. For example,
            // 90,000 ms gives 90000 / 60000 = 1.5 minutes added to the existing value.
            float duration = ((float) (currentTimeMillis - startTimeMillis)) / (60 * 1000);
            PrefsUtil.putFloat(DateUtils.getCurrentDate(), PrefsUtil.getFloat(DateUtils.getCurrentDate(), 0.0F) + duration);
            ELog.warn("clm_gg", "lookDuration = " + duration);
        }
        // The fragment is told the viewer is leaving before super.finish. The pending report is
        // queued after the exit animation, then playback stops and the fragment's layer is
        // released.
        notifyViewerFinish();
        super.finish();
        overridePendingTransition(0, R.anim.el_push_up_out);

        if (pendingStatsReport) {
            statsTracker.addFrontLiveTime(statsTracker.calculateDuration(1));
            statsTracker.queueReport(getSessionInfo().getSessionid(),
                    getSessionInfo().getLivetype() == 1 ? 1 : 2, getSessionInfo().getAnchorid());
            pendingStatsReport = false;
        }
        stopPlayback();
        notifyViewerDestroy();
    }

    private void notifyViewerFinish() {
        if (isViewerFragmentReady()) {
            viewerFragment.onLiveToggle();
        }
    }

    @Override
    public void closeActivity() {
        if (isViewerFragmentReady()) {
            viewerFragment.finish();
        } else {
            super.closeActivity();
        }
    }

    private void notifyViewerDestroy() {
        if (isViewerFragmentReady()) {
            viewerFragment.releaseLayer();
        }
    }

    @Override
    protected boolean isFirstEnter() {
        return true;
    }


    @Override
    public LiveInfoView getLiveInfoView() {
        return infoView;
    }

    @Deprecated
    public static void start(Activity activity, List<SessionInfo> sessionInfoList, int index, String eventId,
                             String eventLabel) {
        // An empty or missing list shows a toast and opens nothing.
        if (EmptyUtils.isEmpty(sessionInfoList) || index > sessionInfoList.size()) {
            ToastUtil.showLongToast("无效");
            return;
        }
        // Opening a viewer is refused while the user is publishing or is following an anchor on
        // the mic.
        if (AudioPublisherState.isLiving()) {
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.live_publisher_alert_living));
            return;
        }
        if (LiveMicManager.getInstance().isFollowingAnchor() || AudioPublisherState.isLiving()) {
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.live_publisher_alert_living));
            return;
        }
        // The list is kept in a static field, so the pager and the navigator read the same
        // sessions. The chosen session and its index travel in the intent.
        LiveViewerActivity.sessionInfoList = sessionInfoList;
        Intent intent = new Intent(activity, LiveViewerActivity.class);
        intent.putExtra("intent_verifyroom_model", sessionInfoList.get(index));
        intent.putExtra("intent_sessioninfo_index", index);
        activity.startActivity(intent);
        StatsUtils.onEventWithLabel(activity, eventId, eventLabel);
        // If a mic or replay screen exists, neither side animates. Otherwise the viewer slides up.
        if (ActivityTracker.hasActivityInstance(LiveMicActivity.class)
                || ActivityTracker.hasActivityInstance(LiveReplayActivity.class)) {
            activity.overridePendingTransition(R.anim.el_do_nothing_animate, R.anim.el_do_nothing_animate);
        } else {
            activity.overridePendingTransition(R.anim.el_push_up_in, R.anim.el_do_nothing_animate);
        }
    }

    @Override
    protected void onFocusStateChanged(boolean hasFocus) {
        ELog.error("onWindowFocusChanged  " + hasFocus + "   mViewerLayerFragment："
                + viewerFragment);
        if (isViewerFragmentReady()) {
            viewerFragment.prepareLoadingDialog(hasFocus);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // After a JNI callback, the next ACTION_UP is consumed and the flag is cleared, so that
        // one touch release never reaches the views.
        if (isViewerFragmentReady() &&
                viewerFragment.isJniCallbackReceived() && event.getAction() == MotionEvent.ACTION_UP) {
            viewerFragment.setJniCallbackReceived(false);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onReconnected() {
        // A reconnect re-runs initEvents, which refreshes the pager, player and verification for
        // the current session.
        initEvents();
    }

    public void setCurrentIndex(int index) {
        this.currentPageIndex = index;
        if (isViewerFragmentReady()) {
            viewerFragment.updateMixInfo();
        }
    }

    /**
     * Returns the index last set through setCurrentIndex.
     */
    public int checkRecommendFollow() {
        return currentPageIndex;
    }


    /**
     * End-of-live path. A non-null model with a userid broadcasts the anchor's leave, and
     * Integer.parseInt throws on a non-numeric id. Then the URL callback is detached, playback and
     * the socket stop, the complete page appears, and the fragment is notified.
     */
    public void updateUserCount(WebSocketMessageController.FinishMicModel finishMicModel) {
        if (finishMicModel != null && finishMicModel.userid != null) {
            AnchorLeaveBroadcaster.sendAnchorLeave(Integer.parseInt(finishMicModel.userid), false);
        }

        if(sharedPlayer!=null){
            sharedPlayer.setUrlCallback(null);
        }

        stopPlayback();
        releaseWebSocket();


        showCompleteFragment();
        if(isViewerFragmentReady()) {
            viewerFragment.onFinishMic(finishMicModel);
        }

    }

    @Override
    public void onSocketRetryReset() {
        if(anchorGsView != null) {
            anchorGsView.setGsIvVisible(false);
        }
    }

    /**
     * Updates the session's subscribe URL, anchor and session id, then informs the fragment and
     * copies any pull configs. A toast and a player restart 500 ms later follow only in the
     * foreground, and only while the fragment isn't showing chat.
     */
    public void onChangePublishAddr(WebSocketMessageController.ChangePublishAddrModel changePublishAddrModel) {
        ELog.debug("LiveViewerActivity",
                "onReceiveChangePubAddr:" + changePublishAddrModel.subscribe_url);
        getSessionInfo().getRtmp().setSubscribeUrl(changePublishAddrModel.subscribe_url);
        getSessionInfo().setAnchorid(changePublishAddrModel.userid);
        getSessionInfo().setSessionid(changePublishAddrModel.sessionid);

        if(isViewerFragmentReady()) {
            viewerFragment.onChangePublishAddr(changePublishAddrModel);
        }

        if (changePublishAddrModel.commonpullConfigs != null) {
            getSessionInfo().setCommonpullConfigs(changePublishAddrModel.commonpullConfigs);
        }
        if (!ActivityTracker.isForeground()) {
            return;
        }

        if (isViewerFragmentReady() && viewerFragment.canShowChat()) {
            return;
        }
        ToastUtil.showLongToast(changePublishAddrModel.msg_body);
        SerializableUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                sharedPlayer.restartPlayback(getSessionInfo().getRtmp());
            }
        }, 500);
    }

    @Override
    public void onDisableMsg(WebSocketMessageController.DisableMsgModel disableMsgModel) {
        DialogUtils.showAlertDialog(this, getString(R.string.websocket_disable_msg_dialog_content),
                getString(R.string.websocket_disable_msg_dialog_title),
                getString(R.string.websocket_disable_msg_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Stores the ban time from the message as the session's remaining time after the notice
        // dialog is shown.
        getSessionInfo().setRemainingtime(disableMsgModel.banchattime);
    }

    @Override
    public void onPauseLive(WebSocketMessageController.PauseModel pauseModel) {
        ELog.debug("LiveViewerActivity",
                "onReceivePause " + (pauseModel != null ? pauseModel.pauseid : "-1"));
        ToastUtil.showLongToast("主播暂停了, 请稍后");

        if(isViewerFragmentReady()){
            viewerFragment.onPlayerPaused();
            viewerFragment.onLog("onReceivePause:"+pauseModel.pauseid);
        }


        if (isViewerFragmentReady() && (viewerFragment.isAgoraConnected() || viewerFragment.canShowGift())) {
            return;
        }
        stopPlayback();
    }

    @Override
    public void onResumeLive(WebSocketMessageController.ResumeModel resumeModel) {

        ELog.debug("LiveViewerActivity",
                "onReceiveResume " + (resumeModel != null ? resumeModel.pauseid : "-1"));
        ToastUtil.showLongToast("主播已恢复直播");

        if(isViewerFragmentReady()) {
            viewerFragment.onLog("onReceiveResume:" + resumeModel.pauseid);
        }

        // In a mic room nothing restarts. Otherwise playback starts only when the controller is
        // neither playing nor initializing, so a resume message never starts a second start.
        if (isViewerFragmentReady() && (viewerFragment.isAgoraConnected() || viewerFragment.canShowGift())) {
            return;
        }
        if(playController != null && !(playController.isPlayerPlaying() || playController.isPlayerInitializing())) {
            playController.startPlay(getSessionInfo().getRtmp());
            if(isViewerFragmentReady()){
                if(getSessionInfo() == null || getSessionInfo().getRtmp() == null || getSessionInfo().getRtmp().getSubscribeUrl() == null){
                    return;
                }
                viewerFragment.onLog("开始拉流："+
                        getSessionInfo().getRtmp().getSubscribeUrl()
                );
            }
        }
    }

    public void onAnchorSingSong(WebSocketMessageController.AnchorSingSong anchorSingSong) {
        if (isViewerFragmentReady()) {
            viewerFragment.showSingSongAnimation(anchorSingSong);
        }
    }

    @Override
    public void onKickOff(WebSocketMessageController.KickOffUserModel kickOffUserModel) {
        ToastUtil.showLongToast(R.string.kick_off_by_anchor);
        finish();
    }

    @Override
    public void onReset(WebSocketMessageController.Reset reset) {
        if (reset != null && !TextUtils.isEmpty(reset.noticemsg)) {
            ToastUtil.showLongToast(reset.noticemsg);
        }
        // In the background only the notice toast is shown. Playback restarts from the session's
        // rtmp only while the app is in the foreground.
        if (!ActivityTracker.isForeground()) {
            return;
        }
        if(playController != null) {
            playController.startPlay(getSessionInfo().getRtmp());
        }
    }

    @Override
    public void onMLReady(WebSocketMessageController.MLReadyConnectMessage msg) {
        if(isViewerFragmentReady()){
            viewerFragment.showMicReady(msg);
        }
    }

    @Override
    public void onPKPunish(WebSocketMessageController.PKPunishPropMsg msg) {
        if(isViewerFragmentReady()){
            viewerFragment.onPKPunishProp(msg);
        }
    }

    /**
     * Codes 20, 30, 31, 32, 33 and 36 are handled here. Any other code goes to the lifecycle
     * dispatcher, then to the added fragment if not consumed. Every call returns true.
     */
    @Override
    public <T> boolean dispatch(int event, T msg) {
        switch (event){
            case 20:
                onChangePublishAddr((WebSocketMessageController.ChangePublishAddrModel) msg);
                break;
            case 30:
                onDisableMsg((WebSocketMessageController.DisableMsgModel) msg );
                break;
            case 31:
                updateUserCount((WebSocketMessageController.FinishMicModel) msg);
                break;
            case 32:
                onPauseLive((WebSocketMessageController.PauseModel) msg);
                break;
            case 33:
                onResumeLive((WebSocketMessageController.ResumeModel ) msg);
                break;
            case 36:
                onAnchorSingSong((WebSocketMessageController.AnchorSingSong ) msg);
                break;
            default:
                if(!lifecycleListener.dispatch(event, msg)) {
                    if(isViewerFragmentReady()) viewerFragment.dispatch(event, msg);
                }
                break;
        }
        return true;
    }

    /**
     * Replaces the shared player for all instances. initEvents only creates one when this is null.
     */
    public static void setSharedPlayer(LivePlayer sharedPlayer) {
        LiveViewerActivity.sharedPlayer = sharedPlayer;
    }

    /**
     * Vertical paging between anchors is enabled only while the live state reported here is
     * active.
     */
    @Override
    public void onLiveStateChanged(boolean liveActive) {
        //控制切换viewpager
        verticalViewPager.setPagingEnabled(liveActive);
    }

}
