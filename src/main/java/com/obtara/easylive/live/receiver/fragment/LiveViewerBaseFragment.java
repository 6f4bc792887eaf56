/*
 * Runs the viewer's side of a live room: the bottom operation bar (chat, praise/gift, song
 * request, fans group, lottery, more-options grid), a chat bar inflated on first use with three
 * chat modes, follow and lucky-egg tip bubbles, and the viewer's side of a mic link. A link starts
 * in showMicReady; accepting calls acceptMultiLive, whose channel info reaches startMicChannel,
 * which starts an Agora engine for platform 2 or hands off to the onChannelReady hook for platform
 * 1. leaveAgoraChannel, endMultiLive and cancelMultiLiveRequest take it down again. The
 * agoraChannel field decides isAgoraConnected, chatMode decides where a chat is sent, its hint and
 * its length limit, and the delayed handler messages are consumed by the superclass. Socket
 * messages come in through dispatch, and many hooks here are empty bodies that subclasses fill.
 */
package com.obtara.easylive.live.receiver.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.blankj.utilcode.util.KeyboardUtils;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.blankj.utilcode.util.TimeUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.cpiz.android.bubbleview.BubbleStyle;
import com.cpiz.android.bubbleview.BubbleTextView;
import com.google.gson.Gson;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.NoOpCallback;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.auth.LoginManager;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.BadgeManager;
import com.obtara.easylive.global.GiftHotManager;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.adapter.AnchorOptionAdapter;
import com.obtara.easylive.live.agora.engine.AgoraEngine;
import com.obtara.easylive.live.agora.engine.AgoraMirrorEngine;
import com.obtara.easylive.live.agora.listener.ConfirmListener;
import com.obtara.easylive.live.agora.listener.ConnectionListener;
import com.obtara.easylive.live.agora.listener.LinkListener;
import com.obtara.easylive.live.auth.ZhimaAuthActivity;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.livemsg.BitrateListener;
import com.obtara.easylive.live.livemsg.LiveMessageListener;
import com.obtara.easylive.live.livemsg.PkMessageListener;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.publisher.fragment.LiveUserPermissionRequestFragment;
import com.obtara.easylive.live.publisher.relationship.RelationshipSheet;
import com.obtara.easylive.live.publisher.view.CountdownDialog;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.gift.GiftCallback;
import com.obtara.easylive.live.receiver.gift.GiftComboPanel;
import com.obtara.easylive.live.receiver.gift.GiftController;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.live.receiver.gift.LiveRoomCallback;
import com.obtara.easylive.live.receiver.gift.QuickChatPopup;
import com.obtara.easylive.live.receiver.gift.SongCallback;
import com.obtara.easylive.live.receiver.gift.SongGiftDialog;
import com.obtara.easylive.live.receiver.view.LiveInfoView;
import com.obtara.easylive.live.receiver.view.PlayerStateListener;
import com.obtara.easylive.live.receiver.view.ViewStateProvider;
import com.obtara.easylive.live.song.activitys.SongedListActivity;
import com.obtara.easylive.live.view.PraisePostView;
import com.obtara.easylive.model.LiveGift;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.PunishMessage;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.model.auth.CertInfo;
import com.obtara.easylive.model.live.ImageTextRenderer;
import com.obtara.easylive.model.live.LiveMenuItem;
import com.obtara.easylive.model.mc.ChannelInfo;
import com.obtara.easylive.model.mc.ChannelInfoResult;
import com.obtara.easylive.model.mc.MCBaseResult;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.storage.digest.Md5Util;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.widget.AtEmotionEditText;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.ParseUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.SoftKeyboardUtil;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Also acts as the bitrate, PK, relationship-level, gift and player-state listener for its own
 * collaborators. The PK callbacks have empty bodies in this class.
 */
public class LiveViewerBaseFragment extends IntermediaryFloatLayerFragment implements BitrateListener, PkMessageListener, RelationshipSheet.OnLevelChangeListener, GiftCallback, PlayerStateListener {
    private static final String TAG = "LiveViewerBaseFragment";
    /**
     * Gift controller. initData creates it only while it is null, and onDestroyView finishes it
     * and sets it back to null, so each view lifetime gets a fresh controller.
     */
    protected LiveRoomCallback liveMessageSender;
    /**
     * Combo picker for the current combo gift. A new one is built on each combo selection after
     * cancelComboGift has finished the previous one.
     */
    private GiftComboPanel comboGiftDialog;
    /**
     * Last selected gift whose type is non-zero. The combo callback reads it when a count is
     * chosen, so it must be set before the panel opens.
     */
    private LiveGift comboGift;
    /**
     * Created on the first song result in onActivityResult; finished and cleared in onDestroyView.
     */
    protected SongCallback songPresenter;
    /**
     * One of the CHAT_MODE_* values below. It starts at 0 (none) and is changed only by the
     * barrage/broadcast toggles and by onBeckoningStop.
     */
    private int chatMode;
    private AnchorOptionAdapter optionsAdapter;
    /**
     * Added to the layer only when the stored tip flag is unset. The more button hides it, and so
     * does a timer 5 seconds after the first pre-draw.
     */
    private BubbleTextView luckyEggTipBubble;
    private BubbleTextView followBubble;
    private TextView chatTextView;
    private TextView barrageTextView;
    private TextView broadcastTextView;
    private ImageView moreButton;
    protected Dialog optionsDialog;
    private QuickChatPopup quickChatPanel;
    protected TextView statusTextView;
    /**
     * Set to true when resuming a non-Agora mic link fails on the server side.
     */
    protected boolean needsReconnect;
    /**
     * Passed to AgoraMirrorEngine as its video flag and used to pick the stats event when a link
     * connects.
     */
    protected boolean isVideoCall = true;
    private ImageView giftBadgeView;

    private PraisePostView praiseView;

    /**
     * The four debug text views stay null unless the app is a debug build and the debug ViewStub
     * exists.
     */
    private TextView resolutionTextView;
    private TextView bitRateTextView;
    private TextView fpsTextView;
    private TextView realDataTextView;

    private TextView carTextView;
    /** Subtext view of the record option in the options grid. */
    private TextView recordTextView;
    private AtEmotionEditText chatEditText;
    private View chatEditLayout;
    private CountdownDialog micConnectDialog;

    /**
     * Chat modes. Barrage goes through liveMessageSender.onTextSent with a 30-character limit,
     * broadcast through onTextReceived with a 50-character limit, and none through
     * chatController.sendPublicChat with a 30-character limit.
     */
    private final int CHAT_MODE_NONE = 0;
    private final int CHAT_MODE_BARRAGE = 1;
    private final int CHAT_MODE_BROADCAST = 2;
    private RelativeLayout singSongLayout;
    private TextView singSongNameView;
    private TextView singSongUserView;
    private TextView singSongFansView;
    private ImageView singSongHeadView;
    protected List<LiveMenuItem> optionList = new ArrayList();
    /**
     * While true, an Agora onUserOffline for the anchor leaves the anchor view in place.
     * applyLiveState sets it, and onFollowStateChanged overwrites it.
     */
    protected boolean isChannelClosed = false;
    /**
     * Starts from isShareEnabled at construction. initOperationView forces it to false when app
     * credentials exist, and onToggleLayer recomputes it.
     */
    protected boolean carEnabled = isShareEnabled();
    /**
     * Status bar height, subtracted from the keyboard's reported height before the layer is
     * scrolled, so the input bar does not slide under the status bar.
     */
    private int statusBarOffset = 0;
    /**
     * Last height reported by the keyboard observer. Scrolling is skipped when the same height is
     * reported again.
     */
    private int lastScrollY = 0;

    protected int liveIconRes = R.drawable.ic_lianmai_icon;
    protected boolean isForceMuted = false;
    /**
     * Time of the first back press. onCloseRequested uses it for the two-press exit.
     */
    private long lastBackPressTime = 0L;
    /**
     * Set only by startAgoraChannel and cleared only by leaveAgoraChannel, so a non-null value
     * means an Agora link was started and not yet released.
     */
    protected AgoraMirrorEngine agoraChannel = null;

    /**
     * Share entry in the options grid. It closes the grid and posts a login request for guests.
     * For logged-in users it clears canReceiveMessage before queueing handler message 111 after
     * 500 ms, so any tap while the flag is false does nothing.
     */
    protected View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissOptionsDialog();
            if (!UserSession.isLoggedIn()) {
                EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
                return;
            }
            if (canReceiveMessage) {
                canReceiveMessage = false;
                handler.sendEmptyMessageDelayed(111, 500L);
                shareLive();
            }
        }
    };

    /**
     * Lucky-egg rank entry. It uses the same login gate and canReceiveMessage throttle as share,
     * then routes to the luckyEggRank URI from the server config.
     */
    protected View.OnClickListener luckyEggRankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StatsUtils.onEvent(getActivity(), "livehouse_egglist_click");
            dismissOptionsDialog();
            if (!UserSession.isLoggedIn()) {
                EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
                return;
            }
            if (canReceiveMessage) {
                canReceiveMessage = false;
                handler.sendEmptyMessageDelayed(111, 500L);
                SchemeRouter.handleUri(liveActivity,
                        GlobalConfigManager.getInstance().getServerConfig().getWeexResource().luckyEggRank);
            }
        }
    };

    /**
     * Record entry in the grid. setText runs the record action (close grid, login gate, stats,
     * start screen recording) instead of filling the view, and setSubtext keeps the subtext view
     * in recordTextView.
     */
    protected ImageTextRenderer recordOption = new ImageTextRenderer() {
        @Override
        public void setText(TextView view) {
            dismissOptionsDialog();
            if (!UserSession.isLoggedIn()) {
                EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
                return;
            }
            StatsUtils.onEventWithLabel(liveActivity, "直播_录制", "用户");
            startScreenRecord();
        }

        @Override
        public void setSubtext(TextView view) {
            recordTextView = view;
        }

        @Override
        public void setImage(ImageView view) {
        }
    };

    /**
     * Props entry: closes the grid and posts a login request for guests; otherwise it logs the
     * event and opens the props view through initToyView.
     */
    protected View.OnClickListener propsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissOptionsDialog();
            if (!UserSession.isLoggedIn()) {
                EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
                return;
            }
            StatsUtils.onEventWithLabel(liveActivity, "直播_小道具", "管理员");
            initToyView();
        }
    };

    /**
     * Seat-effect entry. setText toggles the effect, and setSubtext stores the label view and
     * fills it at once, so carTextView is non-null before any toggle refreshes it.
     */
    protected ImageTextRenderer carOption = new ImageTextRenderer() {
        @Override
        public void setText(TextView view) {
            toggleCarAnimation();
        }

        @Override
        public void setSubtext(TextView view) {
            carTextView = view;
            updateCarButton();
        }

        @Override
        public void setImage(ImageView view) {
        }
    };

    @Override
    protected int getOperationLayoutId() {
        return R.layout.el_live_bottom_operation_viewer;
    }

    /**
     * Refreshes the bag-gift badge from the badge manager's count on every resume; any positive
     * count shows it. A gift panel that is still showing is reset.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (BadgeManager.getInstance().getUserEvent().getBaggiftnum() > 0) {
            showGiftBadge();
        } else {
            hideGiftBadge();
        }

        if (liveMessageSender != null && liveMessageSender.isGiftShowing()) {
            liveMessageSender.onReset();
        }
    }

    /**
     * Binds the badge, debug views and heartbeat, works out the status bar offset, then watches
     * the soft keyboard so the chat bar stays above it.
     */
    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        relationshipNameText.setVisibility(View.VISIBLE);
        giftBadgeView = (ImageView) view.findViewById(R.id.live_viewer_opt_gift_badgeview);

        initDebugViews(view);

        scheduleHeartbeat();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarOffset = DeviceUtils.getStatusBarHeight(getContext());
            // A reported status bar height of 0 falls back to the 18 dip dimension, so the offset
            // is never zero on KitKat and later.
            statusBarOffset = statusBarOffset == 0 ? (int)getResources().getDimension(R.dimen.dimen_18_dip) : statusBarOffset;
        } else {
            statusBarOffset = 0;
        }
        // While the chat bar is visible, each new height scrolls the layer up by height minus
        // statusBarOffset, floored at 0. For example, 900 px with a 60 px offset scrolls 840 px. A
        // height at or below the offset means the keyboard went away, so the chat bar is hidden
        // too. With no chat bar open, the layer is put back at 0 and the operation bar is shown.
        SoftKeyboardUtil.observeKeyboard(viewerLayerView, new SoftKeyboardUtil.OnSoftKeyboardListener() {
            @Override
            public void onKeyboardChanged(int visibleHeight, final boolean isVisible) {
                getFollowText(isVisible);
                if (chatEditLayout != null && chatEditLayout.getVisibility() == View.VISIBLE) {
                    if(lastScrollY != visibleHeight) {
                        viewerLayerView.scrollTo(0, visibleHeight - statusBarOffset <= 0 ? 0 : visibleHeight - statusBarOffset);
                        if(visibleHeight <= statusBarOffset) {
                            hideChatLayout();
                        }
                    }
                } else {
                    viewerLayerView.scrollTo(0, 0);
                    if (chatEditLayout != null)
                        chatEditLayout.setVisibility(View.GONE);
                    operationLayout.setVisibility(View.VISIBLE);

                }
                lastScrollY = visibleHeight;
            }
        });
    }

    /**
     * Inflates the debug stub only in debug builds. A stub that is already gone leaves the four
     * views null, and later users of them check for that.
     */
    private void initDebugViews(View view) {
        if (AppUtils.isAppDebug()) {
            ViewStub debugViewStub = (ViewStub) view.findViewById(R.id.debug_ly);
            if (debugViewStub != null) {
                View debugView = debugViewStub.inflate();
                resolutionTextView = (TextView) debugView.findViewById(R.id.resolution_tv);
                bitRateTextView = (TextView) debugView.findViewById(R.id.bitRate_tv);
                realDataTextView = (TextView) debugView.findViewById(R.id.real_data);
                fpsTextView = (TextView) debugView.findViewById(R.id.fps_tv);
            }
        }
    }

    /**
     * praiseView is dereferenced both inside the state provider and right after it, so
     * initOperationView must already have bound it. The controller is created only when none
     * exists, and super.initData runs after the praise progress has started.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (liveMessageSender == null) {

            liveMessageSender = new GiftController(this, this,
                    getSessionInfo().getLivetype(), new ViewStateProvider() {
                @Override
                public boolean isReady() {
                    return praiseView.isFinished();
                }

                @Override
                public int getMode() {
                    return praiseView.getCurrentTime();
                }
            }, new GiftController.UserCardListener() {
                @Override
                public void onUserClick(MCUser mcUser) {
                    showChatError(mcUser.userid);
                    liveMessageSender.onRefresh();
                }
            });
        }
        praiseView.startProgress();
        super.initData(savedInstanceState);
    }

    /**
     * Back handling. An open chat bar is closed first. Otherwise a press more than 2000 ms after
     * the last recorded one shows the toast and records the time, and a press within 2000 ms
     * finishes. For example, presses at t=0 and t=1500 exit, while presses at t=0 and t=2500 show
     * the toast twice.
     */
    @Override
    public void onCloseRequested() {
        super.onCloseRequested();
        if (stopLayer()) {
            hideChatLayout();
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showShortToast("再按一次将退出观看!");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 聊天输入框是否正在显示
     */
    private boolean stopLayer() {
        return chatEditLayout != null && chatEditLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Binds the operation bar buttons to this fragment's onClick. Lottery visibility comes from
     * the server config, and the seat-effect option is disabled when app credentials are present.
     */
    @Override
    protected void initOperationView() {
        super.initOperationView();

        if (operationLayerView != null) {
            moreButton = (ImageView) operationLayerView.findViewById(R.id.live_viewer_opt_more);
            chatTextView = (TextView) operationLayerView.findViewById(R.id.live_viewer_opt_chat);
            praiseView = (PraisePostView) operationLayerView.findViewById(R.id.live_viewer_opt_praiseview);
            final ImageView lotteryView = (ImageView) operationLayerView.findViewById(R.id.live_viewer_opt_lottery);

            if(EasyLiveManager.getInstance().hasAppCredentials()) {
                carEnabled = false;
            }

            lotteryView.setVisibility(GlobalConfigManager.getInstance().getServerConfig().isLotteryenable() ? View.VISIBLE : View.GONE);

            moreButton.setOnClickListener(this);
            // Runs once, on the first pre-draw after the more button is laid out, so
            // showLuckyEggRankTip can read its window position. Returning false cancels that one
            // drawing pass.
            moreButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    moreButton.getViewTreeObserver().removeOnPreDrawListener(this);
                    showLuckyEggRankTip();

                    // The 5-second timer is bound to the activity, so it is dropped if the
                    // activity goes away before it fires.
                    Observable.timer(5, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .compose(RxTransformers.bindToActivity(liveActivity))
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    if(luckyEggTipBubble != null && luckyEggTipBubble.getVisibility() == View.VISIBLE) {
                                        luckyEggTipBubble.setVisibility(View.GONE);
                                    }
                                }
                            });
                    return false;
                }
            });
            chatTextView.setOnClickListener(this);
            praiseView.setOnClickListener(this);
            lotteryView.setOnClickListener(this);
            operationLayerView.findViewById(R.id.live_viewer_opt_chat_quick).setOnClickListener(this);

            operationLayerView.findViewById(R.id.live_viewer_opt_song).setOnClickListener(this);
            operationLayerView.findViewById(R.id.live_viewer_opt_fansgroup).setOnClickListener(this);

            // Debug builds only: a long press on the chat button downloads a test gift into the
            // float layer.
            if (AppUtils.isAppDebug()) {
                chatTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        GiftHotManager.debugDownloadGift("http://203.0.113.10:8001/EasyLive.lua", 2001, floatLayer);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Ignores these events while an Agora link is up and when the scheme is empty. Title and world
     * messages get their own stats events, then the scheme's first prefix is replaced with the
     * app's own before routing.
     */
    @Override
    protected void onElEvent(final String scheme, String source) {
        if (isAgoraConnected()) {
            return;
        }

        if (CommonUtil.isEmpty(scheme)) {
            return;
        }

        if ("EL_SOURCE_TITLE_MSG".equals(source)) {
            StatsUtils.onEvent(liveActivity, "island_notice_click");
        } else if ("EL_SOURCE_WORLD_MSG".equals(source)) {
            StatsUtils.onEvent(liveActivity, "world_broadcast_click");
        }
        String tortavioScheme = scheme.replace("tortavio", "xiaochangmars");

        SchemeRouter.handleUri(liveActivity, tortavioScheme);
    }

    /**
     * Every click first finishes any open combo-gift panel, whichever button it was. Chat, praise,
     * send and song request are gated on login.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        cancelComboGift();
        if (id == R.id.live_viewer_opt_more) {
            showOptionsDialog();

            if(luckyEggTipBubble != null && luckyEggTipBubble.getVisibility() == View.VISIBLE) {
                luckyEggTipBubble.setVisibility(View.GONE);
            }
        }else if (id == R.id.live_viewer_opt_chat) {
            if (!UserSession.isLoggedIn()) {
                EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
                return;
            }
            StatsUtils.onEvent(getActivity(), "live_chat");
            Logger.info(TAG, "live_chat");
            onMessageInput("");
        }else if (id == R.id.live_viewer_opt_praiseview) {
            if (!UserSession.isLoggedIn()) {
                EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
                return;
            }
            // Same throttle as the share entry: a second tap while canReceiveMessage is false is
            // dropped.
            if (canReceiveMessage) {
                canReceiveMessage = false;
                handler.sendEmptyMessageDelayed(111, 500);
                onBeckoningStart();
            }
        }else if (id == R.id.send_btn) {
            if (!UserSession.isLoggedIn()) {
                EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
                return;
            }
            Logger.info(TAG, "live_chat_send_btn");
            sendChatMessage();
        } else if (id == R.id.live_viewer_opt_song) {
            if(getSessionInfo() == null) {
                return;
            }
            if (!UserSession.isLoggedIn()) {
                EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
                return;
            }
            StatsUtils.onEvent(liveActivity, "直播_点歌");
            // Request code 3 matches one of the cases handled in onActivityResult, which picks up
            // the chosen song.
            SongedListActivity.launch(liveActivity, 3, getSessionInfo().getSessionid(), getAnchorId());

        } else if (view.getId() == R.id.barrage_text) {
            // Tapping the active mode returns to none, and tapping the other mode switches to it.
            // onStopped then applies the limits and colors and clears the input.
            chatMode = (chatMode == CHAT_MODE_BARRAGE) ? CHAT_MODE_NONE : CHAT_MODE_BARRAGE;
            onStopped();

        } else if (view.getId() == R.id.broadcast_text) {
            chatMode = (chatMode == CHAT_MODE_BROADCAST) ? CHAT_MODE_NONE : CHAT_MODE_BROADCAST;
            onStopped();

        } else if (view.getId() == R.id.live_viewer_opt_chat_quick) {
            showQuickChat();

        } else if (view.getId() == R.id.live_viewer_opt_fansgroup) {
            // Waits for the global config before building the fans-group URI. With no configured
            // URL, a default scheme is built with its URL-encoded script address. Otherwise height
            // 452 and the URL-encoded JSON params are appended to the configured value.
            GlobalConfigManager.getInstance().onConfigReady(new Callable<Void>() {
                @Override
                public Void call() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("isAnchor", false);
                    params.put("anchorid", getSessionInfo().getAnchorid());
                    params.put("sessionid", getSessionInfo().getSessionid());
                    String fansGroupJsUrl = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().fans_group;
                    if(fansGroupJsUrl == null) {
                        fansGroupJsUrl = "xiaochangmars://?ac=marsweex&url="
                                + UrlEncodingHelper.encode("http://203.0.113.11:8000/fans_group.js", "utf-8")
                                + "&localname=fans_group.js&showmode=showBottom&height=452&params="
                                + UrlEncodingHelper.encode(new Gson().toJson(params), "utf-8");
                    } else {
                        fansGroupJsUrl += "&height=452&params="
                                + UrlEncodingHelper.encode(new Gson().toJson(params), "utf-8");
                    }
                    SchemeRouter.handleUri(getActivity(), fansGroupJsUrl);
                    return null;
                }
            });
        } else if (view.getId() == R.id.live_viewer_opt_lottery) {
            // Lottery page: after config is ready, the raw JSON of {isAnchor:false} is appended as
            // params to the configured lucky_treasure URI.
            GlobalConfigManager.getInstance().onConfigReady(new Callable<Void>() {
                @Override
                public Void call() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("isAnchor", false);
                    String paramsString = new Gson().toJson(params);
                    SchemeRouter.handleUri(getActivity(), GlobalConfigManager.getInstance().getServerConfig().getWeexResource().lucky_treasure + "&params=" + paramsString);
                    return null;
                }
            });
        }
    }

    /**
     * Builds the quick-chat popup once and reuses it. A picked phrase is dropped while the viewer
     * is muted; otherwise it is sent as a public chat with no @ name, and the MD5 of the text is
     * used as the stats label.
     */
    private void showQuickChat() {
        if (quickChatPanel == null) {
            quickChatPanel = new QuickChatPopup(liveActivity);
            quickChatPanel.setListener(new QuickChatPopup.OnQuickChatSelectedListener() {
                @Override
                public void onChatSelected(int vocid, String content) {
                    if (isSpeakingCooldown()) {
                        return;
                    }
                    StatsUtils.onEventWithLabel(liveActivity, "live_msg", Md5Util.md5Hex(content));
                    chatController.sendPublicChat("", content);
                }
            });
        }
        quickChatPanel.showAt(bottomLayout, updateSubtitle());
    }

    /**
     * Row count is the ceiling of options/3, since the grid has three columns. For example, 7
     * options give (7+2)/3 = 3 rows. The dialog height is then rows times the item height plus 25
     * dp.
     */
    @SuppressLint("InflateParams")
    protected void showOptionsDialog() {
        clearOptionList();
        int optCount = optionList.size();
        int rowCount = (optCount + 2) / 3;

        if (liveActivity == null) {
            return;
        }
        // The dialog, grid and adapter are built only on the first opening. Later openings only
        // resize the window and call notifyDataSetChanged.
        if (optionsDialog == null) {
            View layout = liveActivity.getLayoutInflater().inflate(R.layout.el_live_room_anchor_opt_grid,null);
            final PullToRefreshView optionsList = (PullToRefreshView) layout.findViewById(R.id.opt);
            optionsList.getRecyclerView().clearOnScrollListeners();
            // Vertical scrolling is disabled and swipe-to-refresh turned off, so the whole grid
            // must fit the height computed below.
            optionsList.setLayoutManager(new GridLayoutManager(getActivity(), 3) {

                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            optionsList.setSwipeEnable(false);
            optionsAdapter = new AnchorOptionAdapter(getActivity());
            optionsList.setAdapter(optionsAdapter);
            optionsAdapter.setOptions(optionList);
            optionsDialog = DialogUtils.createBottomDialog(liveActivity, layout);
        }
        WindowManager.LayoutParams params = optionsDialog.getWindow().getAttributes();
        params.height =  SizeUtils.getDimenPixelSize(getActivity(), R.dimen.anchor_opt_item_height) * rowCount + SizeUtils.dip2px(25);
        optionsDialog.onWindowAttributesChanged(params);
        optionsAdapter.notifyDataSetChanged();
        optionsDialog.show();
    }

    @CallSuper
    protected void clearOptionList() {
        optionList.clear();
    }

    /**
     * Needs carTextView, which carOption.setSubtext sets. Picks the label string from
     * showSeatEffects.
     */
    private void updateCarButton() {
        if (!showSeatEffects) {
            carTextView.setText(liveActivity.getResources().getString(R.string.live_room_opt_car_close));
        } else {
            carTextView.setText(liveActivity.getResources().getString(R.string.live_room_opt_car_open));
        }
    }

    /**
     * Guests get a login request. The relationship sheet is created once, pointed at the current
     * anchor, given this fragment as its level listener and shown at the bottom of the root view.
     */
    @Override
    protected void showRelationship() {
        if(getSessionInfo() == null) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
            return;
        }
        if (toolPopup == null) {
            toolPopup = new RelationshipSheet(this,false);
        }
        toolPopup.setTargetId(getSessionInfo().getAnchorid());
        toolPopup.setListener(this);
        toolPopup.show();
        toolPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * A level string that will not parse becomes 0 before the label is rebuilt.
     */
    @Override
    public void onLevelChanged(String levelStr) {
        int level = ParseUtils.parseIntOrZero(levelStr);
        updateRelationshipLevel(level);
    }

    /**
     * Flips seat effects, refreshes the label, and records the new state in the stats map and in a
     * toast.
     */
    private void toggleCarAnimation() {
        showSeatEffects = !showSeatEffects;
        updateCarButton();
        Map<String ,String> map = new HashMap<>();
        map.put("type",showSeatEffects?"开":"关");
        StatsUtils.onEventWithMap(getActivity(),"座驾动画",map);

        ToastUtil.showShortToast(showSeatEffects ? R.string.el_seat_anim_open : R.string.el_seat_anim_close);
    }

    /**
     * Loads the current user's info behind a loading dialog. When the country-safety config
     * requires binding (value 1), the realname code decides: 0 or 3 opens real-name auth with
     * request code 100, 1 asks the cert API and goes ahead only when iscanlive is 1, 2 goes ahead
     * at once, and any other code does nothing. Without that config the start goes ahead directly.
     * A null user info stops the flow.
     */
    protected void checkRealNameAndStartLive(final View view) {
        if (liveActivity == null) return;
        liveActivity.showLoadingDialog("");
        ApiClient.getInstance().getUserApi().getUserInfo(this, UserSession.getUserInfo().getUserId(), new ApiResponseListener<SimpleUserInfo>() {
            @Override
            public void handleResult(SimpleUserInfo userInfo, VolleyError volleyError) {
                liveActivity.hideLoadingDialog();
                if (EmptyUtils.isNull(userInfo)) return;
                if (GlobalConfigManager.getInstance().getServerConfig().getCountrysafe() != null && GlobalConfigManager.getInstance().getServerConfig().getCountrysafe().getStartlivezmxybind() == 1) {
                    switch (userInfo.getRealname()) {
                        case 0:
                        case 3:
                            //未通过认证，去认证
                            ZhimaAuthActivity.launchForResult(liveActivity, 100);
                            break;
                        case 1:
                            //调用接口验证有使用权限，则开播
                            ApiClient.getInstance().getCertApi().getCertInfo(this, new ApiResponseListener<CertInfo>() {
                                @Override
                                public void handleResult(CertInfo certInfo, VolleyError volleyError) {
                                    if (EmptyUtils.isNull(certInfo)) return;
                                    if (certInfo.getIscanlive() == 1) {
                                        onViewAttached(view);
                                    } else {
                                        //弹框
                                        DialogUtils.showAlert(getActivity(), certInfo.getMsg(), "");
                                    }
                                }
                            }.enableErrorToast());
                            break;
                        case 2:
                            //有使用权限， 开始
                            onViewAttached(view);

                            break;
                        default:
                            break;
                    }
                } else {
                    //无风险配置， 开始
                    onViewAttached(view);

                }
            }
        }.enableErrorToast());
    }


    /**
     * Called once the real-name checks pass. Empty in this class.
     */
    protected void onViewAttached(View view) {

    }

    @Override
    public void onChangePublishAddr(WebSocketMessageController.ChangePublishAddrModel pushAddress) {
    }

    @Override
    public void onMlCloseChannel(WebSocketMessageController.MLCloseChannelMessage message) {

    }

    @Override
    public void onMlJoinChannel(WebSocketMessageController.MLJoinChannelMessage message) {

    }

    @Override
    public void onMlLeaveChannel(WebSocketMessageController.MLLeaveChannelMessage message) {

    }

    @Override
    public void onMlMute(WebSocketMessageController.MLMuteMessage message) {

    }

    @Override
    public void onMlRejectConnect(WebSocketMessageController.MLRejectConnectMessage message) {

    }

    /**
     * Safe to call before the grid has ever been opened, because the dialog is created lazily.
     */
    protected void dismissOptionsDialog() {
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Accepted link: logs video or audio stats, tells the activity the live state changed, and
     * needs a LiveInfoView. It drops the screen recorder reference and hides the layer through
     * onToggleLayer(true), which turns carEnabled off. Platform 2 starts Agora, platform 1 goes to
     * onChannelReady, and any other value connects nothing.
     */
    private void startMicChannel(MCUser mcuser, ChannelInfo info) {
        if (liveActivity == null) return;
        if(isVideoCall) {
            StatsUtils.onEvent(liveActivity, "直播_视频连麦接通");
        } else {
            StatsUtils.onEvent(liveActivity, "直播_音频连麦接通");
        }
        liveActivity.onLiveStateChanged(false);
        final LiveInfoView view = liveActivity.getLiveInfoView();
        if (view == null) return;

        screenRecorder = null;
        onToggleLayer(true);
        if(callback != null) {
            callback.onShow();
        }
        if (info.platform == 2) {
            startAgoraChannel(info, view);
        } else if (info.platform == 1) {
            onChannelReady(info, view);
        }
    }

    /**
     * The engine is created at once but started only when the player fires its unmute callback. If
     * leaveAgoraChannel has nulled agoraChannel by then, the callback returns without starting
     * anything.
     */
    private void startAgoraChannel(final ChannelInfo info, final LiveInfoView view) {
        agoraChannel = new AgoraMirrorEngine(liveActivity,
                liveActivity.getMultiLiveContainer(),
                view.getAgoroViewParent(),
                info.channelkey,
                info.channelname,
                isVideoCall);
        view.getPlayer().setUnmuteCallback(() -> {
                    if (agoraChannel == null) return;
                    onPlayerReady();

                    // Transcoding fps, bitrate and size from the channel info must be set before
                    // start() so the engine uses them.
                    agoraChannel.fps = info.transcodingfps;
                    agoraChannel.bitrate = info.transcodingrate;
                    agoraChannel.videoWidth = info.transcodingwidth;
                    agoraChannel.videoHeight = info.transcodingheight;

                    agoraChannel.start(new AgoraEngine.EngineListener() {
                        @Override
                        public void onFirstRemoteVideoFrame(int uid) {
                            onLiveInfoReady(view);
                        }

                        @Override
                        public void onUserOffline(int uid) {
                            Logger.debug(TAG, "onRemoteUserLeft:" + uid);
                            if (getSessionInfo() == null) {
                                return;
                            }
                            // Only the anchor's uid leaving removes the anchor view, and only
                            // while isChannelClosed is false.
                            if(uid == getSessionInfo().getAnchorid() && !isChannelClosed) {
                                removeAnchorView(view);
                            }
                        }

                        // Any engine error ends the link through onLianmaiStop and shows the error
                        // code in a long toast.
                        @Override
                        public void onError(int err) {
                            Logger.debug(TAG, "onError:" + err);
                            onLianmaiStop();
                            ToastUtil.showLongToast("连麦出错，请重试！" + err);
                        }

                        @Override
                        public void onFirstLocalVideoFrame() {

                        }

                        // Once joined, the publishing state is marked live and onMicChannelLeft
                        // sends readyMultiLive to the server.
                        @Override
                        public void onJoinChannelSuccess() {
                            AudioPublisherState.startLiving();
                            onMicChannelLeft();
                        }

                        @Override
                        public void onUserJoined(int uid) {
                            Logger.debug(TAG, "onUserJoined:" + uid);
                        }

                        // Remote video is rendered only after its first frame decodes.
                        @Override
                        public void onFirstRemoteVideoDecoded(int uid) {
                            agoraChannel.renderRemoteUser(uid);
                        }

                        @Override
                        public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
                            LiveViewerBaseFragment.this.onAudioVolume(speakers);
                        }
                    }, updateSubtitle());
                }
        );
    }

    /**
     * Hook, false here. Its value is passed to the quick-chat popup and to the Agora engine start.
     */
    protected boolean updateSubtitle() {return false;}

    protected void onLiveInfoReady(LiveInfoView view) {
        // nothing to do
    }

    protected void onChannelReady(ChannelInfo info, LiveInfoView view) {
    }

    protected void showNoticeDialog() {
    }

    /**
     * Reports the viewer ready for the multi-live. A non-zero response code shows its message, and
     * the notice dialog is shown whatever the response. Without a wired headset a hint toast
     * appears; errors from the headset check are only logged.
     */
    protected void onMicChannelLeft() {
        if(getSessionInfo() == null) {
            return;
        }
        ApiClient.getInstance().getMultiLiveApi().readyMultiLive(
                TAG,
                getSessionInfo().getSessionid(),
                getSessionInfo().getAnchorid(),
                UserSession.getUserInfo().getUserId(),
                new ApiResponseListener<BaseCommonResponse>() {
                    @Override
                    public void handleResult(BaseCommonResponse baseCommonResponse, VolleyError volleyError) {
                        if (EmptyUtils.isNotNull(baseCommonResponse)) {
                            if(baseCommonResponse.code != 0) {
                                DialogUtils.showMessage(liveActivity,baseCommonResponse.msg);
                            }
                        }
                        showNoticeDialog();
                    }
                });
        final AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        try {
            if (!am.isWiredHeadsetOn()) {
                ToastUtil.showShortToast(R.string.heads_on_tip);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "check headset error");
        }
    }

    /**
     * Detaches the Agora view's container from its parent, if it has one, and hides the info view.
     */
    private void removeAnchorView(LiveInfoView view) {
        Logger.debug(TAG, "removeAnchorViewAndShowBackup");
        if(view != null) {
            FrameLayout parent = view.getAgoroViewParent();
            if(parent != null && parent.getParent() != null) {
                ((ViewGroup)parent.getParent()).removeView(parent);
            }
            view.hide();
        }
    }

    /**
     * Always false here, so the non-Agora link branches elsewhere only run when a subclass
     * overrides it.
     */
    protected boolean isMicConnected() {
        return false;
    }
    /**
     * Stops the publishing state, then ends the link when connected (Agora or mic) or withdraws
     * the pending request when not.
     */
    @Override
    protected void onLianmaiStop() {
        AudioPublisherState.stopLiving();
        if (isAgoraConnected()) {
            endMultiLive();
        } else if (isMicConnected()) {
            endMultiLive();
        } else {
            cancelMultiLiveRequest();
        }
    }

    /**
     * Tells the server the current user is ending the multi-live. Nothing is sent without session
     * info, and the result is only logged.
     */
    private void endMultiLive() {
        SessionInfo sessionInfo = getSessionInfo();
        if(sessionInfo == null) {
            return ;
        }
        ApiClient.getInstance().getMultiLiveApi().endMultiLive(
                this,
                sessionInfo.getSessionid(),
                sessionInfo.getAnchorid(),
                UserSession.getUserInfo().getUserId(),
                new ApiResponseListener<String>() {
                    @Override
                    public void handleResult(String s, VolleyError volleyError) {
                        Logger.debug(TAG, "endMultilive:" + s);
                    }
                }.enableErrorToast());
    }

    /**
     * Withdraws the current user's link request for this session. Nothing is sent without session
     * info, and the response is only logged.
     */
    protected void cancelMultiLiveRequest() {
        SessionInfo info = getSessionInfo();
        if (info == null) {
            return;
        }
        ApiClient.getInstance().getMultiLiveApi().cancelMultiLiveRequest(this, info.getSessionid(),
                info.getAnchorid(),UserSession.getUserInfo().getUserId(),
                new ApiResponseListener<String>() {
                    @Override
                    public void handleResult(String s, VolleyError volleyError) {
                        Logger.debug(TAG, "cancelMultiliverequest" + s);
                    }
                }.enableErrorToast());
    }

    /**
     * Restores the normal live view first and posts the Agora release so it runs after the current
     * call returns.
     */
    protected void restartLive(boolean isVides) {
        //重启直播
        applyLiveState(isVides);
        SerializableUtils.post(() -> leaveAgoraChannel());
    }

    /**
     * True only when an engine exists and has joined its channel. An engine still waiting for the
     * unmute callback does not count.
     */
    public boolean isAgoraConnected() {
        return agoraChannel != null && agoraChannel.isJoined();
    }

    /**
     * 显示礼物角标
     */
    private void showGiftBadge() {
        if (giftBadgeView != null) {
            giftBadgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭礼物角标
     */
    public void hideGiftBadge() {
        if (giftBadgeView != null) {
            giftBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the gift stat. A guest gets a toast, and the gift controller is paused whenever it
     * exists.
     */
    private void onBeckoningStart() {
        StatsUtils.onEvent(getActivity(), "live_gift");
        if (!UserSession.isLoggedIn()) {
            ToastUtil.showShortToast("未登录, 不能送礼");
        }
        if (liveMessageSender != null) {
            liveMessageSender.onPause();
        }
    }

    /**
     * Does nothing unless the operation bar is visible, so a second call while chatting is
     * ignored. Prefilled words switch any barrage or broadcast mode back to none before they are
     * inserted. The cursor goes to the end, and the soft keyboard is requested on a posted
     * runnable, after the chat bar has been made visible.
     */
    @Override
    protected void onMessageInput(final String words) {
        if (operationLayout.getVisibility() == View.VISIBLE) {
            operationLayout.setVisibility(View.INVISIBLE);
            // Inflates the chat bar on first use. It must run before chatEditLayout and chatEditText
            // are touched below.
            onConnectionLost();
            chatEditLayout.setVisibility(View.VISIBLE);
            chatEditText.setFocusable(true);
            chatEditText.requestFocus();
            if (CommonUtil.isNotEmpty(words) && chatMode != CHAT_MODE_NONE) {
                onBeckoningStop();
            }
            chatEditText.insertText(words);
            chatEditText.setSelection(chatEditText.getText().length());
            viewerLayerView.setKeyBoardDisplaying(true);

            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showSoftInput(chatEditText);
                }
            });
        }
    }

    /**
     * Returns to plain chat and reapplies limits, colors and hint, which also clears the input.
     */
    private void onBeckoningStop() {
        chatMode = CHAT_MODE_NONE;
        onStopped();
    }

    private void onConnectionLost() {
        if (chatEditLayout == null) {
            // A ViewStub leaves the hierarchy once inflated, so this lookup can succeed only once.
            // Later calls rely on chatEditLayout being non-null.
            ViewStub chatStub = (ViewStub) layerRootView.findViewById(R.id.live_room_chat_viewstub);
            if (chatStub != null) {
                chatEditLayout = chatStub.inflate();
                chatEditText = (AtEmotionEditText) chatEditLayout.findViewById(R.id.postcomment);
                chatEditText.addTextChangedListener(chatEditText.atWatcher);
                chatEditText.addTextChangedListener(chatEditText.emotionWatcher);
                // 30 matches the limit onStopped uses for plain chat, the starting mode.
                chatEditText.setMaxLength(30);
                chatEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestChatFocus();
                    }
                });
                chatEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        return onChatKey(keyCode, event);
                    }
                });
                viewerLayerView.setEditText(chatEditText);
                viewerLayerView.setEditLayout(chatEditLayout);
                viewerLayerView.setOperationLayout(operationLayout);

                // The send button and both mode toggles route to this fragment's onClick.
                chatEditLayout.findViewById(R.id.send_btn).setOnClickListener(this);
                barrageTextView = (TextView) chatEditLayout.findViewById(R.id.barrage_text);
                broadcastTextView = (TextView) chatEditLayout.findViewById(R.id.broadcast_text);
                barrageTextView.setOnClickListener(this);
                broadcastTextView.setOnClickListener(this);
                chatEditLayout.findViewById(R.id.chat_type_rl).setOnClickListener(this);

            }
        }
    }

    /**
     * Does nothing until the chat bar has been inflated. Otherwise it sets the limit (50 for
     * broadcast, 30 otherwise), colors the active toggle red and the other gray, clears the input
     * and refreshes the hint.
     */
    private void onStopped() {
        if (barrageTextView == null || broadcastTextView == null || chatEditText == null) {
            return;
        }
        if (chatMode == CHAT_MODE_BARRAGE) {
            chatEditText.setMaxLength(30);
            barrageTextView.setTextColor(getResources().getColor(R.color.el_base_red_text_color));
            broadcastTextView.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
        } else if (chatMode == CHAT_MODE_BROADCAST) {
            chatEditText.setMaxLength(50);
            barrageTextView.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
            broadcastTextView.setTextColor(getResources().getColor(R.color.el_base_red_text_color));
        } else {
            chatEditText.setMaxLength(30);
            barrageTextView.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
            broadcastTextView.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
        }
        chatEditText.clearText();
        updateChatHint();

    }

    private void requestChatFocus() {
        chatEditText.requestFocus();
    }

    /**
     * Only acts when the chat bar is visible, so it can be called on any teardown path. It
     * restores the operation bar and tells the layer the keyboard is gone.
     */
    private void hideChatLayout() {
        if (chatEditLayout != null && chatEditLayout.getVisibility() == View.VISIBLE) {
            chatEditLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.VISIBLE);
            viewerLayerView.setKeyBoardDisplaying(false);
        }
    }

    /**
     * 更新当前chat输入状态
     */
    public void updateChatHint() {
        // The barrage and broadcast hints come from the session info, while plain chat uses the
        // fixed string. Without session info or a chat input nothing changes.
        if(getSessionInfo() == null || chatEditText == null) {
            return;
        }
        if(chatMode == CHAT_MODE_BARRAGE) {
            chatEditText.setHint(getSessionInfo().getBarragecontent());
        } else if(chatMode == CHAT_MODE_NONE) {
            chatEditText.setHint(R.string.live_chat_hint);
        } else {
            chatEditText.setHint(getSessionInfo().getWorldbroadcastcontent());
        }
    }

    /**
     * Sends the trimmed text according to chatMode: barrage through onTextSent, none as public
     * chat with the @ name, broadcast through onTextReceived. The input is cleared only after a
     * send, and all-blank text shows a toast instead.
     */
    private void sendChatMessage() {
        SessionInfo info = getSessionInfo();
        if (info == null) {
            Logger.info(TAG, "live_chat_send_getSessionInfo==null");
            return;
        }
        StatsUtils.onEvent(getActivity(), "live_chat_send");
        if (isSpeakingCooldown()) {
            return;
        }
        String content = chatEditText.getChatText().trim();
        if (!TextUtils.isEmpty(content) && content.length() > 0) {
            if (chatMode == CHAT_MODE_BARRAGE) {
                liveMessageSender.onTextSent(content, info.getSessionid());
            } else if(chatMode == CHAT_MODE_NONE) {
                chatController.sendPublicChat(chatEditText.getAtName(), content);
            } else {
                liveMessageSender.onTextReceived(content, info.getSessionid());
            }
            chatEditText.clearText();
        } else {
            Logger.info(TAG, "live_chat_send_no_content");
            ToastUtil.showLongToast("不能发送空内容");

        }
    }

    /**
     * Compares seconds, not milliseconds, with the mute end time. Remaining minutes are
     * integer-divided: 150 s shows 2, and 59 s shows 0 while still blocking.
     */
    private boolean isSpeakingCooldown() {
        long noowTime = System.currentTimeMillis() / 1000;
        long speakTimeStamp = getSpeakRemainingTime();
        if (noowTime < speakTimeStamp) {
            ToastUtil.showLongToast(String.format("还有%s分钟才可以发言", String.valueOf((int) ((speakTimeStamp - noowTime) / 60))));
            Logger.info(TAG, "live_chat_send_no_speeking");
            return true;
        }
        return false;
    }

    /**
     * Enter is handled on key-up only, and consumed. Back hides the chat bar but returns false so
     * the event still propagates.
     */
    private boolean onChatKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
            Logger.info(TAG, "live_chat_keyboard_send_btn");
            sendChatMessage();
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            hideChatLayout();
        }
        return false;
    }

    /**
     * Both actions only refresh the chat hint. Registered in onCreate and unregistered in
     * onDestroy.
     */
    private void registerWordsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BARRAGE_TEXT_UPDATE");
        filter.addAction("WORLD_TEXT_HINT_UPDATE");
        LocalBroadcastUtils.registerReceiver(wordsUpdateReceiver, filter);
    }

    private void unregisterWordsReceiver() {
        LocalBroadcastUtils.unregisterReceiver(wordsUpdateReceiver);
    }

    private BroadcastReceiver wordsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The hint is updated on a posted runnable rather than inside onReceive.
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    updateChatHint();
                }
            });
        }
    };

    //实现唱歌的动画
    public void showSingSongAnimation(WebSocketMessageController.AnchorSingSong message) {
        if(EmptyUtils.isNull(message)) return;
        ViewStub singSongViewStub = (ViewStub) layerRootView.findViewById(R.id.el_live_anchor_singsong_view_stub);
        if (singSongViewStub != null) {
            View singSongView = singSongViewStub.inflate();
            singSongLayout = (RelativeLayout) singSongView.findViewById(R.id.live_singsong_animation_rl);
            singSongNameView = (TextView) singSongView.findViewById(R.id.live_song_animation_songname_tv);
            singSongHeadView = (ImageView) singSongView.findViewById(R.id.live_song_animation_user_headphoto_iv);
            singSongUserView = (TextView) singSongView.findViewById(R.id.live_song_animation_username_tv);
            singSongFansView = (TextView) singSongView.findViewById(R.id.live_song_animation_fans_tv);
        }

        singSongLayout.setVisibility(View.GONE);

        //填补数据
        singSongNameView.setText(message.songname);
        singSongUserView.setText(message.nickname);
        // A count of 0 uses the separate zero-count string; any other count is formatted into the
        // counted one.
        singSongFansView.setText(message.count == 0 ?
                getString(R.string.song_animation_count0) : getString(R.string.song_animation_count, message.count));
        ImageManager.displayImage(AppContextHolder.getContext(), singSongHeadView, message.headphoto, R.drawable.el_default_header_small, ImageManager.ImageType.SMALL);

        // 动画从右侧划入
        Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.el_push_right_in);
        singSongLayout.startAnimation(animation);

        handler.sendEmptyMessageDelayed(1, message.duration * 1000);
        singSongLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Slide-out animation on the sing-song banner, then it is set to GONE.
     */
    @Override
    protected void onDelayedStart() {
        //动画划出
        Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.el_push_right_out);
        singSongLayout.startAnimation(animation);
        //隐藏
        singSongLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWordsReceiver();
    }

    /**
     * Drops the hint receiver, releases any Agora engine and hides the keyboard.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterWordsReceiver();
        leaveAgoraChannel();
        if (chatEditText != null) {
            KeyboardUtils.hideSoftInput(chatEditText);
        }

    }

    @Override
    public void onPkInvitationUpdate(WebSocketMessageController.PKInvitationUpdateMsg message) {
    }

    /**
     * Closes the chat bar and releases the gift controller, praise view and song presenter before
     * calling super, nulling the presenters so new ones are built for the next view.
     */
    @Override
    public void onDestroyView() {
        hideChatLayout();
        if (liveMessageSender != null) {
            liveMessageSender.onFinish();
            liveMessageSender = null;
        }
        if (praiseView != null) {
            praiseView.release();
        }
        if(songPresenter != null) {
            songPresenter.onFinish();
            songPresenter = null;
        }
        if(dialog != null) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    public void onPKPunishProp(WebSocketMessageController.PKPunishPropMsg message) {
    }

    @Override
    public void onUsePkPunishProp(WebSocketMessageController.UsePKPunishPropMsg msg) {
        super.onUsePkPunishProp(msg);
    }

    /**
     * A "forbidden" punishment finishes the activity, then passes the message text, button and URL
     * to the session-update notice.
     */
    @Override
    public void onPunish(PunishMessage punish) {
        super.onPunish(punish);
        if("forbidden".equals(punish.subtype)) {
            getActivity().finish();
            EasyLiveManager.getInstance().notifySessionUpdate(punish.text, punish.button,punish.url);
        }
    }

    /**
     * Applies a level-up only when the message's user id parses to the current user's id.
     */
    @Override
    public void onRelationshipLevelup(WebSocketMessageController.RelationshipLevelup message) {
        super.onRelationshipLevelup(message);
        if(ParseUtils.parseIntOrZero(message.userid) == UserSession.getUserInfo().getUserId()) {
            updateRelationshipLevel(ParseUtils.toInt(message.relationshiplevel));
        }
    }

    /**
     * Builds the prefix string plus the level name and colors only the name white. For example, a
     * 3-character prefix and a 2-character name give a span from 3 to 5.
     */
    private void updateRelationshipLevel(int level) {
        if(liveActivity == null) {
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(liveActivity.getString(R.string.relationship));
        String levelName = LevelIconUtils.getRelationshipLevelName(liveActivity, level);
        ssb.append(levelName);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.el_white)), ssb.length() - levelName.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        relationshipNameText.setText(ssb);

    }

    @Override
    public void onPkStart(WebSocketMessageController.PkStartMsg message) {
    }

    @Override
    public void onPkAnchorScore(WebSocketMessageController.PkAnchorScoreMsg message) {
    }

    @Override
    public void onPkGiveUp(WebSocketMessageController.PkGiveUpMsg message) {
    }

    @Override
    public void onPkAsyncPassTime(WebSocketMessageController.PKAsyncPassTimeMsg message) {
    }

    @Override
    public void onPkEnd(WebSocketMessageController.PkEndMsg message) {
    }

    @Override
    public void onPkEndPunish(WebSocketMessageController.PkEndPunishMsg message) {
    }

    @Override
    public void onPkPrepare(WebSocketMessageController.PkPrepareMsg message) {
    }

    @Override
    public void onPkCancelRestart(WebSocketMessageController.PkCancelRestartMsg message) {
    }

    /**
     * Builds "u:…, c:…, fps:…, iso:…" and then os, app and device lines. fpsdata and isodata fall
     * back to 0 and "" when missing; any other missing key throws and is caught, leaving the text
     * as it was.
     */
    @Override
    public void onBitrateInfo(WebSocketMessageController.Bitrateinfo info) {
        if (info == null) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(info.data);
            StringBuilder sb = new StringBuilder();
            sb.append("u").append(":").append(json.getInt("uploadbitrate")).append(", ").append("c").append(":");
            sb.append(json.getInt("compressbitrate")).append(", ");
            sb.append("fps").append(":").append(json.has("fpsdata") ? json.getInt("fpsdata") : 0).append(", ");
            sb.append("iso").append(":").append(json.has("isodata") ? json.getString("isodata") : "");
            sb.append("\n os:");
            sb.append(json.getString("sysversion")).append(", ");
            sb.append("app").append(":").append(json.getString("appversion")).append("\n device:");
            sb.append(json.getString("device"));
            realDataTextView.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the superclass refresh, reapplies the session's relationship level and chat hint.
     * Nothing happens without session info.
     */
    @Override
    public void refreshAnchorInfo() {
        super.refreshAnchorInfo();
        if (getSessionInfo() == null) {
            return;
        }
        updateRelationshipLevel(getSessionInfo().getRelationshiplevel());
        updateChatHint();
    }

    /**
     * Tears down whichever link kind is up, finishes gift and song presenters without nulling
     * them, closes chat and keyboard, then lets the superclass handle the message and finally
     * closes the combo panel.
     */
    @Override
    public void onFinishMic(WebSocketMessageController.FinishMicModel message) {
        Log.d(TAG, "onReceiveFinishMic");
        if (isAgoraConnected()) {
            leaveAgoraChannel();
        } else if (isMicConnected()) {
            stopMicDisplay();
        }

        if (liveMessageSender != null) {
            liveMessageSender.onFinish();
        }
        if (songPresenter != null) {
            songPresenter.onFinish();
        }

        hideChatLayout();
        if (chatEditText != null) {
            KeyboardUtils.hideSoftInput(chatEditText);
        }

        super.onFinishMic(message);
        cancelComboGift();
    }

    protected void stopMicDisplay() {
    }

    /**
     * Adds the quick-chat popup and options grid to the superclass's popups.
     */
    @Override
    protected void dismissPopups() {
        super.dismissPopups();
        if (quickChatPanel != null) {
            quickChatPanel.dismiss();
        }
        dismissOptionsDialog();
    }

    public boolean canShowGift() {
        return false;
    }

    public boolean canShowChat() {
        return false;
    }

    /**
     * 禁言剩余时间
     */
    private long getSpeakRemainingTime() {
        if (getFloatLayerMode() == 0) {
            //禁言
            return getSessionInfo().getRemainingtime();
        } else {
            return LiveMicManager.getInstance().getForbidTalkTime();
        }
    }

    /**
     * Hook run from the Agora unmute callback just before the engine starts.
     */
    protected void onPlayerReady() {
        // do nothing
    }

    @Override
    public void onGiftShown() {
        if (praiseView != null) {
            praiseView.reset();
        }
    }

    /**
     * Type 0 gifts are ignored. Other gifts become comboGift, and gifts with iscombo 1 open a new
     * combo panel whose chosen count is sent with that gift.
     */
    @Override
    public void onGiftSelected(LiveGift gift) {
        if (gift.getType() != 0) {
            comboGift = gift;
            if (gift.getIscombo() == 1) {
                cancelComboGift();
                comboGiftDialog = new GiftComboPanel(getContext(), new GiftComboPanel.ComboClickCallback() {
                    @Override
                    public void onComboSelected(int count) {
                        liveMessageSender.onGiftSent(comboGift, count);
                    }
                });
                comboGiftDialog.show(getActivity());
            }
        }
    }

    @Override
    public void onGiftHidden() {
        if (chatEditText != null) {
            KeyboardUtils.hideSoftInput(chatEditText);
        }
    }

    public void onPlayerPaused() {

    }

    /**
     * Withdraws a pending request, and when an engine exists ends the link on the server and
     * releases the engine.
     */
    public void stopMultiLiveIfNeeded() {
        if (isMultiLiveRequested) {
            cancelMultiLiveRequest();
        }
        if(agoraChannel != null) {
            endMultiLive();
            leaveAgoraChannel();
        }
    }

    /**
     * Closes dialogs, resets the beckoning controller, removes handler messages 3 (the one
     * scheduleHeartbeat posts) and 4, records and hides the notice, and posts the close event.
     */
    public void releaseResources() {

        if (angelNobleFragment != null) {
            angelNobleFragment.dismiss();
        }
        if(micConnectDialog != null) {
            micConnectDialog.dismiss();
            micConnectDialog = null;
        }
        if(dialog != null) {
            dialog.dismiss();
        }
        if(beckoningController != null) {
            beckoningController.reset();
        }
        handler.removeMessages(3);
        handler.removeMessages(4);
        if(noticeDialogController != null) {
            noticeDialogController.recordAndHide(true);
        }
        EventBus.getDefault().post(new MessageEvent("closeWhenLiveFinished", new HashMap<>()));
    }

    @Override
    protected void onToggleLayer(boolean isHide) {
        // Seat effects are available only while the layer is shown and sharing is enabled.
        carEnabled = !isHide && isShareEnabled();
    }

    @Override
    protected void onFollowStateChanged(boolean isChannelClosed) {
        this.isChannelClosed = isChannelClosed;
    }

    /**
     * Pause and resume notices are toasted only when sent about another user and their text is
     * non-empty.
     */
    @Override
    public void onMlPauseChannel(WebSocketMessageController.MLPauseChannelMessage message) {
        Logger.debug(TAG, "onReceivePauseChannel");
        if (message != null && message.userid != UserSession.getUserInfo().getUserId()) {
            Logger.debug(TAG, "userid " + message.userid);
            if (!TextUtils.isEmpty(message.msgbody)) {
                ToastUtil.showShortToast(message.msgbody);
            }
        }
    }

    @Override
    public void onMlResumeChannel(WebSocketMessageController.MLResumeChannelMessage message) {
        Logger.debug(TAG, "onReceiveResumeChannel");
        if (message != null && message.userid != UserSession.getUserInfo().getUserId()) {
            Logger.debug(TAG, "userid " + message.userid);
            if (!TextUtils.isEmpty(message.msgbody)) {
                ToastUtil.showShortToast(message.msgbody);
            }
        }
    }

    /**
     * For request codes 2 and 3 with RESULT_OK, the chosen song and target id go to the song
     * presenter 500 ms later: first onSongPause, then onSongAdded. A missing song stops the flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Song song;
            int target;
            switch (requestCode) {
                case 2:
                case 3:
                    song = (Song) data.getSerializableExtra("SongListActivity.params1");
                    target = data.getIntExtra("targetid", 0);
                    if (song == null) {
                        return;
                    }
                    if (songPresenter == null) {
                        songPresenter = new SongGiftDialog(liveActivity);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            songPresenter.onSongPause();
                            songPresenter.onSongAdded(song, target);
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A zero value leaves its view unchanged; height is shown only together with a non-zero width.
     */
    public void updateDebugInfo(int width, int height, int bitrate, int fps) {
        if (width != 0 && !EmptyUtils.isNull(resolutionTextView)) resolutionTextView.setText(getString(R.string.live_debug_info_resolution, width, height));
        if (bitrate != 0 && !EmptyUtils.isNull(bitRateTextView)) bitRateTextView.setText(getString(R.string.live_debug_info_bitrate, bitrate));
        if (fps != 0 && !EmptyUtils.isNull(fpsTextView))fpsTextView.setText(getString(R.string.live_debug_info_fps, fps));
    }

    //清空调试数据
    public void clearDebugInfo() {
        // The four debug views are bound together in initDebugViews, so checking one covers all.
        if(resolutionTextView != null) {
            resolutionTextView.setText("");
            bitRateTextView.setText("");
            fpsTextView.setText("");
            realDataTextView.setText("");
        }
    }

    /**
     * Hook called with each keyboard visibility change. Empty here.
     */
    protected void getFollowText(boolean isVisible) {

    }

    @SuppressLint("InflateParams")
    @Override
    protected void onDelayedShow() {
        // Shown only when the follow button is visible. The anchor id is appended to the comma
        // list of anchors that got the bubble ("12,34" becomes "12,34,56"), and the time is stored
        // for onFollowButtonShown.
        if (followText == null || followText.getVisibility() != View.VISIBLE){
            return;
        }
        String orgFollowBubbleAnchors =  PrefsUtil.getString("FOLLOW_BUBBLE_ANCHORS", new String[]{ "" });
        String  anchorId = String.valueOf(getSessionInfo().getAnchorid());
        PrefsUtil.putStringAsync("FOLLOW_BUBBLE_ANCHORS",
                TextUtils.isEmpty(orgFollowBubbleAnchors) ? anchorId:orgFollowBubbleAnchors + "," + anchorId);

        PrefsUtil.putLongAsync("FOLLOW_BUBBLE_TIME", System.currentTimeMillis());
        followBubble = (BubbleTextView)liveActivity.getLayoutInflater().inflate(R.layout.el_simple_text_bubble, null);
        followBubble.setText(GlobalConfigManager.getInstance().getActivityConfigs().getFollow().desc);
        followBubble.setArrowPosDelta(SizeUtils.dip2px(20));
        followBubble.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.SelfBegin);
        followBubble.setArrowDirection(BubbleStyle.ArrowDirection.Up);
        int[] location = new int[2];
        followText.getLocationInWindow(location);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed below the anchor profile, at the follow button's window x. Handler message 202 is
        // queued after 5 s.
        params.leftMargin = location[0];
        params.addRule(RelativeLayout.BELOW, R.id.live_room_rl_anchor_profile);
        followBubble.setLayoutParams(params);
        ((ViewGroup)layerRootView).addView(followBubble);
        handler.sendEmptyMessageDelayed(202, 5000);
    }

    @SuppressLint("InflateParams")
    protected void showLuckyEggRankTip() {
        // Shown at most once: the flag is written before the bubble appears.
        boolean isTipsHidden =  PrefsUtil.getBoolean("LUCKY_EGG_RANK_TIPS_HIDE", new boolean[]{ false });

        if(isTipsHidden) {
            return;
        }

        PrefsUtil.putBooleanAsync("LUCKY_EGG_RANK_TIPS_HIDE" , true);
        luckyEggTipBubble = (BubbleTextView)liveActivity.getLayoutInflater().inflate(R.layout.el_simple_text_bubble, null);
        luckyEggTipBubble.setText(R.string.el_lucky_egg_rank_tip_text);
        luckyEggTipBubble.setArrowPosDelta(SizeUtils.dip2px(20));
        luckyEggTipBubble.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.SelfEnd);
        luckyEggTipBubble.setArrowDirection(BubbleStyle.ArrowDirection.Down);
        int[] location = new int[2];
        moreButton.getLocationInWindow(location);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored from the bottom-right so the arrow sits over the more button. With a 1080 px
        // screen, x 980 and width 80, the right margin is 20. The bottom margin puts the bubble 5
        // dp above the button's top.
        params.rightMargin = ScreenUtils.getScreenWidth() - location[0] - moreButton.getWidth();
        params.bottomMargin = ScreenUtils.getScreenHeight() - location[1] + SizeUtils.dip2px(5);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ((ViewGroup)layerRootView).addView(luckyEggTipBubble, params);
    }

    /**
     * Also hides the follow bubble after the superclass's cleanup.
     */
    @Override
    protected void cancelTasks() {
        super.cancelTasks();
        if(followBubble != null) {
            followBubble.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFollowButtonShown() {
        // Needs the follow config and an unfollowed anchor. First-ever shows the tip. Earlier
        // today shows it while fewer anchors than the repetition limit are recorded, so limit 3
        // with "1,2,3" shows none. On another day the number before 天 in the span (0 if absent) is
        // compared with the configured days; reaching it shows the tip and clears the list.
        if(GlobalConfigManager.getInstance().getActivityConfigs() == null || GlobalConfigManager.getInstance().getActivityConfigs().getFollow() == null) {
            return;
        }
        if(liveActivity != null && liveActivity.isFollowed()) {
            return;
        }
        long orgFollowBubbleTs =  PrefsUtil.getLong("FOLLOW_BUBBLE_TIME",  0);
        if(orgFollowBubbleTs == 0) {
            //从未见过， 展示
            scheduleFollowTip();
        } else if(TimeUtils.isToday(orgFollowBubbleTs)) {
            //今天看过
            String followedAnchors = PrefsUtil.getString("FOLLOW_BUBBLE_ANCHORS",  new String[]{ "" });
            if(TextUtils.isEmpty(followedAnchors)) {
                scheduleFollowTip();
            }
            else {
                String[] anchors = followedAnchors.split(",");
                if(anchors.length >= GlobalConfigManager.getInstance().getActivityConfigs().getFollow().repetition) {
                    // 没有展示
                } else {
                    scheduleFollowTip();
                }
            }
        } else {
            //其他天
            String fitTimeSpan = TimeUtils.getFitTimeSpanByNow(orgFollowBubbleTs, 1);
            if(TextUtils.isEmpty(fitTimeSpan)){
                return;
            }
            int dayIndex = fitTimeSpan.indexOf("天");
            // A span such as "3天" parses to 3. Text before 天 that is not a number throws
            // NumberFormatException here.
            int days = dayIndex < 0 ? 0 : Integer.parseInt(fitTimeSpan.substring(0, dayIndex));
            if(days >= GlobalConfigManager.getInstance().getActivityConfigs().getFollow().days) {
                scheduleFollowTip();
                PrefsUtil.putStringAsync("FOLLOW_BUBBLE_ANCHORS", "");
            }
        }
    }

    /**
     * Removes any pending message 201 first, so only one is queued, then posts it after the
     * configured duration in seconds.
     */
    private void scheduleFollowTip() {
        if(GlobalConfigManager.getInstance().getActivityConfigs() == null || GlobalConfigManager.getInstance().getActivityConfigs().getFollow() == null) {
            return;
        }
        handler.removeMessages(201);
        handler.sendEmptyMessageDelayed(201, GlobalConfigManager.getInstance().getActivityConfigs().getFollow().duration * 1000);
    }

    /**
     * Adds a headless permission fragment carrying the camera flag. commitAllowingStateLoss lets
     * this run even after state is saved, and invalid activities are skipped.
     */
    protected void requestLivePermission(boolean requestCamera) {
        if (ActivityUtils.isActivityValid(liveActivity)) {
            FragmentTransaction fts = liveActivity.getSupportFragmentManager()
                    .beginTransaction();
            LiveUserPermissionRequestFragment fragment = new LiveUserPermissionRequestFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_need_camera_permission", requestCamera);
            fragment.setArguments(bundle);
            fts.add(fragment, "LiveUserPermissionRequestFragment");
            fts.commitAllowingStateLoss();
        }
    }

    /**
     * Always resets the publishing state. The engine, when present, clears its remote view and is
     * released, and the field is nulled so isAgoraConnected turns false.
     */
    private void leaveAgoraChannel() {
        AudioPublisherState.stopLiving();
        Logger.debug(TAG, "agoraLeave");
        if (agoraChannel != null) {
            agoraChannel.clearRemoteView();
            agoraChannel.release();
            agoraChannel = null;
        }
    }

    /**
     * Confirming in the countdown dialog accepts the link, and declining refuses it. The dialog is
     * kept so releaseResources can dismiss it.
     */
    public void showMicReady(WebSocketMessageController.MLReadyConnectMessage message) {
        micConnectDialog = new CountdownDialog(getActivity(), getSessionInfo(), new LinkListener() {
            @Override
            public void onUserLinked(MCUser user, ConnectionListener mode) {
                acceptMicRequest();
            }

            @Override
            public void onUserUnlinked(MCUser user, ConnectionListener mode) {
                refuseMicRequest();
            }

        });
        micConnectDialog.show();
    }

    /**
     * A null result or missing channel param stops the flow. The anchor is wrapped as an MCUser
     * and the channel info passed to startMicChannel.
     */
    private void acceptMicRequest() {
        Logger.debug(TAG, "accept mai");
        ApiClient.getInstance().getMultiLiveApi().acceptMultiLive(
                TAG, getSessionInfo().getSessionid(),getSessionInfo().getAnchorid(),
                UserSession.getUserInfo().getUserId(),
                new ApiResponseListener<ChannelInfoResult>() {
                    @Override
                    public void handleResult(ChannelInfoResult param1, VolleyError volleyError) {
                        if (param1 == null) {
                            return;
                        }
                        if(param1.param == null) {
                            return;
                        }
                        Logger.debug(TAG, "result:" + param1.code + ",msg:" + param1.msg);
                        MCUser mcUser = new MCUser();
                        mcUser.userid = getSessionInfo().getAnchorid();
                        mcUser.nickname = getSessionInfo().getAnchorinfo().getNickName();
                        mcUser.headphoto = getSessionInfo().getAnchorinfo().getHeadPhoto();
                        startMicChannel(mcUser, param1.param);
                    }
                }.enableErrorToast());
    }

    /**
     * Skipped once the fragment is detached or the session is gone. The reply clears
     * isMultiLiveRequested whatever it says.
     */
    private void refuseMicRequest() {
        Logger.debug(TAG, "refuse mai");
        if(!isAdded() || getSessionInfo() == null) {
            return ;
        }
        ApiClient.getInstance().getMultiLiveApi().rejectMultiLive(
                TAG,
                getSessionInfo().getSessionid(),getSessionInfo().getAnchorid(),
                new ApiResponseListener<String>(){
                    @Override
                    public void handleResult(String result, VolleyError volleyError) {
                        isMultiLiveRequested = false;
                        Logger.debug(TAG, "result:" + result);
                    }
                }.enableErrorToast());
    }

    /**
     * With a link up, closing first asks for confirmation and only confirming reaches
     * super.finish. Without a link it finishes straight away.
     */
    @Override
    public void finish() {
        if(isAgoraConnected() || isMicConnected()) {
            dismissPopupsForLive(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    LiveViewerBaseFragment.super.finish();
                }

                @Override
                public void onCancel() {
                    // nothing to do
                }
            });
        } else {
            super.finish();
        }
    }

    /**
     * Closes the room's popups, then asks whether to end the link. Confirming ends the link and
     * the listener's onConfirm runs; cancelling calls onCancel.
     */
    private void dismissPopupsForLive(final ConfirmListener listener) {
        dismissPopups();
        showStopLianmaiDialog(new com.obtara.easylive.live.agora.listener.RoomListener() {
            @Override
            public void onEnterRoom() {
                listener.onConfirm();
            }

            @Override
            public void onLeaveRoom() {
                listener.onCancel();
            }
        });
    }

    /**
     * When true, stopMultiLiveIfNeeded withdraws the request; refuseMicRequest clears it.
     */
    protected boolean isMultiLiveRequested = false;

    protected void onMicResumed() {
    }

    protected void onMultiLiveResumed() {

    }

    /**
     * Asks the server to pause. For Agora, the reply turns publishing off and the audio flag on
     * whatever the result; resumeMultiLive reverses both. The mic path calls onMicResumed.
     */
    public void pauseMultiLive() {
        if(isAgoraConnected()) {
            ApiClient.getInstance().getMultiLiveApi().pauseMultiLive(this, getSessionInfo().getSessionid(),getSessionInfo().getAnchorid(),new ApiResponseListener<MCBaseResult>() {
                @Override
                public void handleResult(MCBaseResult result, VolleyError volleyError) {
                    if(agoraChannel != null) {
                        agoraChannel.setPublishing(false);
                        agoraChannel.setAudioEnabled(true);
                    }
                }
            }.enableErrorToast());
        } else if(isMicConnected()) {
            ApiClient.getInstance().getMultiLiveApi().pauseMultiLive(this, getSessionInfo().getSessionid(),getSessionInfo().getAnchorid(),new ApiResponseListener<MCBaseResult>() {
                @Override
                public void handleResult(MCBaseResult result, VolleyError volleyError) {
                    onMicResumed();
                }
            }.enableErrorToast());
        }
    }

    /**
     * A non-zero Agora result restarts the normal live view; success turns publishing back on and
     * mutes local audio when the user or the room forced it. For the mic path, failure stops the
     * display and marks needsReconnect, and success resumes only when not muted.
     */
    public void resumeMultiLive() {
        if(isAgoraConnected()) {
            ApiClient.getInstance().getMultiLiveApi().resumeMultiLive(this, getSessionInfo().getSessionid(),getSessionInfo().getAnchorid(),new ApiResponseListener<MCBaseResult>() {
                @Override
                public void handleResult(MCBaseResult result, VolleyError volleyError) {
                    if(result != null) {
                        if (result.code != 0) {
                            Logger.debug(TAG, "agora resumemultilive:" + result.code + "," + result.msg);
                            restartLive(true);
                        } else {
                            if(agoraChannel != null) {
                                agoraChannel.setPublishing(true);
                                agoraChannel.setAudioEnabled(false);

                                if (UserSession.getUserInfo().muteStatus == 1 || isForceMuted) {
                                    agoraChannel.setLocalAudioMuted(true);
                                }
                            }
                        }

                    }
                }
            }.enableErrorToast());
        } else if(isMicConnected()) {
            ApiClient.getInstance().getMultiLiveApi().resumeMultiLive(this, getSessionInfo().getSessionid(),getSessionInfo().getAnchorid(),new ApiResponseListener<MCBaseResult>() {
                @Override
                public void handleResult(MCBaseResult result, VolleyError volleyError) {
                    if(result != null) {
                        if (result.code != 0) {
                            Logger.debug(TAG, "owt resumemultilive:" + result.code + "," + result.msg);
                            stopMicDisplay();
                            needsReconnect = true;
                        } else {
                            if(UserSession.getUserInfo().muteStatus != 1 && !isForceMuted) {
                                onMultiLiveResumed();
                            }
                        }
                    }
                }
            }.enableErrorToast());
        }
    }

    /**
     * Returns the activity's checkRecommendFollow value, or 0 for other activities. updateMixInfo
     * tests it for > 0 and updateVideoWidth subtracts it from the screen width.
     */
    @Override
    public int isAudioMode() {
        if (liveActivity instanceof LiveViewerActivity) {
            return ((LiveViewerActivity) liveActivity).checkRecommendFollow();
        }
        return 0;
    }

    /*  同步最新连麦后大小窗  显示   */
    public void updateMixInfo() {
        // Mixed layout requires a first mixinfo entry; its type is passed on, else 0.
        if (isAudioMode() > 0) {
            updateVideoWidth(EmptyUtils.isNotNull(getSessionInfo()) &&
                            EmptyUtils.isNotNull(getSessionInfo().getMixinfo()) &&
                            EmptyUtils.isNotNull(getSessionInfo().getMixinfo().get(0)),
                    EmptyUtils.isNotNull(getSessionInfo().getMixinfo()) &&
                            EmptyUtils.isNotNull(getSessionInfo().getMixinfo().get(0)) ?
                            getSessionInfo().getMixinfo().get(0).type : 0);
        }
    }

    @Override
    public void onStateChanged(int state) {
        showAngelNoble(state, 0);
    }

    @Override
    public <T> boolean dispatch(int cmd, T msgA) {

        // A null activity counts as handled. Otherwise the dispatchers are tried in order
        // (bitrate, live, PK), stopping at the first that handles the command.
        return liveActivity == null || liveMessageHandler.dispatch(cmd, msgA)
                || liveEventHandler.dispatch(cmd, msgA)
                || pkHandler.dispatch(cmd, msgA);
    }

    /**
     * Built during field initialization with this fragment as the listener.
     */
    private BitrateListener.BitrateDispatcher liveMessageHandler = new BitrateListener.BitrateDispatcher(this);
    private LiveMessageListener.LiveMessageDispatcher liveEventHandler = new LiveMessageListener.LiveMessageDispatcher(this);
    private PkMessageListener.PkMessageDispatcher pkHandler = new PkMessageListener.PkMessageDispatcher(this);

    /**
     * Clears per-room state for a new room: combo, chat list, praise, gift controller, all pending
     * handler messages, PK bars and the sing banner. Then the heartbeat is scheduled again, since
     * clearing the handler also removed it.
     */
    public void resetLiveState() {
        subtitleSent = true;
        cancelComboGift();
        if(chatController != null) {
            chatController.clear();
        }
        onGiftShown();
        if(liveMessageSender != null) {
            liveMessageSender.onRoomClosed();
        }
        handler.removeCallbacksAndMessages(null);
        angelNobleFragment = null;
        if(liveActivity.getLiveInfoView() != null) {
            liveActivity.getLiveInfoView().setSurfaceY(0);

            liveActivity.getLiveInfoView().removePkBars();
        }
        if(singSongLayout != null) {
            singSongLayout.setVisibility(View.GONE);
        }

        if(beckoningController != null) {
            beckoningController.reset();
        }
        scheduleHeartbeat();
        if(mp4GiftPlayer != null) {
            mp4GiftPlayer.stop(true);
        }
    }

    public void cancelComboGift() {
        if (comboGiftDialog != null) {
            comboGiftDialog.onFinished();
        }
    }

    /**
     * 更新视频消息宽度
     */
    protected void updateVideoWidth(boolean isMix, int type) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatList.getLayoutParams();
        if (isMix) {
            if (type == 2) {
                layoutParams.width = ScreenUtils.getScreenWidth() - isAudioMode() -
                        SizeUtils.getDimenPixelSize(getActivity(), R.dimen.lianmai_view_margin_right) * 2;
            } else {
                layoutParams.width = ScreenUtils.getScreenWidth()
                        - SizeUtils.getDimenPixelSize(getActivity(), R.dimen.chat_list_margin) * 2
                        - SizeUtils.getDimenPixelSize(getActivity(), R.dimen.lianmai_view_margin_right)
                        - SizeUtils.getDimenPixelSize(getActivity(), R.dimen.lianmai_view_width);
            }
        } else {
            layoutParams.width = ScreenUtils.getScreenWidth();
        }
        chatList.setLayoutParams(layoutParams);
        if (chatList.getAdapter() != null) {
            chatList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns to the normal live view. Audio mode removes the anchor view and sets the current
     * user on the player, while video resumes the player. A running screen recording is stopped.
     */
    protected void applyLiveState(boolean isAudioMode) {
        if(liveActivity != null) {
            liveActivity.onLiveStateChanged(true);
        }
        onToggleLayer(false);
        if (liveActivity != null) {
            LiveInfoView view = liveActivity.getLiveInfoView();
            if (view != null) {
                if (isAudioMode) {
                    removeAnchorView(view);
                    view.getPlayer().setUserId(UserSession.getUserInfo().getUserId());
                } else {
                    view.getPlayer().resume();
                }
            }
        }
        // Setting this stops onUserOffline from removing the anchor view.
        isChannelClosed = true;

        if(screenRecorder != null && screenRecorder.isRecording()) {
            stopScreenRecord();
        }
    }

    public void onLiveToggle() {

        // Agora links take the full stop path, with request withdrawal and engine release. Mic
        // links only end on the server.
        if (isAgoraConnected()) {
            stopMultiLiveIfNeeded();
        } else if(isMicConnected()) {
            endMultiLive();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent msg) {
        if(msg == null) {
            return;
        }
        // Each branch checks the object is a Map before casting. A follow event affects only the
        // current anchor: followed runs onFollowSuccess, unfollowed shows the button again. A
        // combo event builds a gift from its iscombo and id strings and selects it.
        if ("sendHotRankCardRequest".equals(msg.getEvent())) {
            ApiClient.getInstance().getLiveApiService().sendHotRankCard(getSessionInfo().getSessionid(), getSessionInfo().getAnchorid())
                    .compose(RxTransformers.bindToFragment(LiveViewerBaseFragment.this))
                    .subscribe(new NoOpCallback().withToast(true));
        } else if ("ELWXFollowUser".equals(msg.getEvent()) && msg.getObj() instanceof Map) {
            Map<String, String> params = (Map) msg.getObj();
            String targetId = params.get("userid");
            boolean isFollowed = Boolean.parseBoolean(params.get("isfollow"));
            if(String.valueOf(getSessionInfo().getAnchorid()).equals(targetId)){
                if(isFollowed) {
                    onFollowSuccess();
                } else {
                    liveActivity.setFollowed(false);
                    followText.setVisibility(View.VISIBLE);
                }
            }

        } else if("sendComboGift".equals(msg.getEvent()) && msg.getObj() instanceof Map) {
            Map<String, String> params = (Map) msg.getObj();
            LiveGift liveGift = new LiveGift();
            liveGift.setIscombo(Integer.parseInt(params.get("iscombo")));
            liveGift.setId(Integer.parseInt(params.get("id")));
            onGiftSelected(liveGift);
        } else if("showSendGift".equals(msg.getEvent()) && msg.getObj() instanceof Map) {
            if(liveMessageSender != null) {
                liveMessageSender.onPause();
            }
        }
    }

    protected void scheduleHeartbeat() {
        // Skipped when the viewer is the anchor. Otherwise handler message 3 is queued after 60
        // 000 ms.
        if(UserSession.isCurrentUser(getSessionInfo().getAnchorid())) {
            return;
        }
        handler.sendEmptyMessageDelayed(3, 1 * 60 * 1000);
    }

    /*  启动应用关注弹框 */
    @Override
    protected void onDelayedAction() {
        // Shown only if the anchor is not followed yet. Builds a bottom follow dialog with the
        // anchor's name and head photo, whose button calls followAnchor; the dialog is kept in the
        // field that releaseResources and onDestroyView dismiss.
        if(!liveActivity.isFollowed()) {
            View layout = LayoutInflater.from(liveActivity).inflate(R.layout.el_fragment_follow_layout, null);
            TextView nickName = (TextView) layout.findViewById(R.id.el_anchor_nickname);
            nickName.setText(getSessionInfo().getAnchorinfo().nickName);
            ImageView headImageView = (ImageView) layout.findViewById(R.id.el_anchor_head);
            ImageManager.loadImage(liveActivity, headImageView, getSessionInfo().getAnchorinfo().getHeadPhoto(), ImageManager.ImageType.TINY);
            layout.findViewById(R.id.el_anchor_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatsUtils.onEvent(liveActivity, "remind_displaybutton_click");
                    followAnchor();
                }
            });
            dialog = DialogUtils.createBottomDialog(liveActivity, layout);
            dialog.show();
            StatsUtils.onEvent(liveActivity, "remind_display");
        }
    }

    @Override
    public void onTreasureBox(WebSocketMessageController.TreasureBoxMessage message) {
        // Queues the treasure box for the panel controller when one exists and closes the chat
        // bar.
        super.onTreasureBox(message);

        if(panelController != null) {
            panelController.enqueue(message);
        }
        hideChatLayout();
    }

    @Override
    public String getUmengEventName() {
        return "用户端";
    }

    @Override
    public String getShareEventName() {
        return "用户端直播分享";
    }

}
