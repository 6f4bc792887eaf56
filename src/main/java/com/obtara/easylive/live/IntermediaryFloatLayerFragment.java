/*
 * Base fragment for a live-room overlay. It inflates the float-layer layout, binds the header
 * (anchor avatar, name, follow button, popularity, hot rank, angel and noble counters), the chat
 * list, an MP4 gift surface and a Cocos overlay, then turns WebSocket callbacks into chat lines,
 * animations and counter updates. Set-up runs in a fixed order: onAttach or initData resolves the
 * host LiveBaseActivity and creates controllers, onViewReady binds views and starts the Cocos
 * layer, and initData then fills the chat and header from the session. Delayed work is posted to
 * MessageHandler by message code, and onDestroyView and onDestroy release what the set-up created.
 * Subclasses supply the operation layout, the relationship sheet, event names and several empty
 * hooks.
 */
package com.obtara.easylive.live;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.IntRange;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.blankj.utilcode.util.TimeUtils;
import com.tortavio.live.R;
import com.tortavio.lua.controller.TortavioLuaCocos2dx;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.auth.LoginManager;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.adapter.AudioAnchorAdapter;
import com.obtara.easylive.live.adapter.DebugInfoAdapter;
import com.obtara.easylive.live.agora.listener.RoomListener;
import com.obtara.easylive.live.callback.AnchorCallback;
import com.obtara.easylive.live.controller.AudienceListController;
import com.obtara.easylive.live.controller.EntryPointBannerController;
import com.obtara.easylive.live.controller.GiftVideoPlayer;
import com.obtara.easylive.live.controller.LevelUpAnimController;
import com.obtara.easylive.live.controller.LiveAngelAndNobleFragment;
import com.obtara.easylive.live.controller.LiveChatController;
import com.obtara.easylive.live.controller.PayDialogController;
import com.obtara.easylive.live.controller.PkController;
import com.obtara.easylive.live.controller.PopularGiftManager;
import com.obtara.easylive.live.controller.SeatController;
import com.obtara.easylive.live.controller.StickerController;
import com.obtara.easylive.live.controller.TreasureBoxController;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.controller.WebSocketMessageController.AdminList;
import com.obtara.easylive.live.controller.WebSocketMessageController.ArriveModel;
import com.obtara.easylive.live.controller.WebSocketMessageController.AudienceListModel;
import com.obtara.easylive.live.controller.WebSocketMessageController.BuyNobleMsg;
import com.obtara.easylive.live.controller.WebSocketMessageController.FinishMicModel;
import com.obtara.easylive.live.controller.WebSocketMessageController.GeneralAnimationMessage;
import com.obtara.easylive.live.controller.WebSocketMessageController.HotRankMessage;
import com.obtara.easylive.live.controller.WebSocketMessageController.LevelRelatedMessage;
import com.obtara.easylive.live.controller.WebSocketMessageController.LotterySmallAwardMsg;
import com.obtara.easylive.live.controller.WebSocketMessageController.PKLevelupMsg;
import com.obtara.easylive.live.controller.WebSocketMessageController.RedPacketMsg;
import com.obtara.easylive.live.controller.WebSocketMessageController.RelationshipLevelup;
import com.obtara.easylive.live.controller.WebSocketMessageController.SendBarrageModel;
import com.obtara.easylive.live.controller.WebSocketMessageController.TreasureBoxMessage;
import com.obtara.easylive.live.controller.WebSocketMessageController.UsePKPunishPropMsg;
import com.obtara.easylive.live.controller.WebSocketMessageController.VideoToy;
import com.obtara.easylive.live.controller.WebSocketMessageController.WSBaseUserInfo;
import com.obtara.easylive.live.controller.WebSocketMessageController.WWGift;
import com.obtara.easylive.live.controller.WebSocketMessageController.WorldWildMessage;
import com.obtara.easylive.live.publisher.fragment.LiveUserMenuController;
import com.obtara.easylive.live.publisher.micrank.MicRankSheet;
import com.obtara.easylive.live.publisher.owt.BaseOwtPublisher;
import com.obtara.easylive.live.publisher.relationship.RelationshipSheet;
import com.obtara.easylive.live.receiver.fragment.LiveMicViewerFragment;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.live.room.FloatLayerCallback;
import com.obtara.easylive.live.livemsg.LiveMessageListener;
import com.obtara.easylive.live.livemsg.ReportDialog;
import com.obtara.easylive.live.screenrecord.LiveScreenRecordManager;
import com.obtara.easylive.live.view.CustomizedViewerLayerView;
import com.obtara.easylive.live.view.HorizontalListView;
import com.obtara.easylive.live.view.UserCardDialog;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.ElExtraData;
import com.obtara.easylive.model.EntryPoint;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.model.LuckyEggGift;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.PKEvent;
import com.obtara.easylive.model.PKProfileSheetEvent;
import com.obtara.easylive.model.PunishMessage;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.ShareWord;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.model.mc.SeiRegion;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.RedPacketPopup;
import com.obtara.easylive.ui.widget.sticker.StickerView;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ResizeLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.PeerConnection;

public abstract class IntermediaryFloatLayerFragment extends BaseWebSocketFragment implements View.OnClickListener, TortavioLuaCocos2dx.CocosCallback, AudioAnchorAdapter.OnItemActionListener, AnchorCallback, LiveChatController.LiveChatHost, LiveMessageListener, FloatLayerCallback, Cocos2dxHelper.Cocos2dxHelperListener {
    private static final String TAG = IntermediaryFloatLayerFragment.class.getSimpleName();

    /**
     * MessageHandler's case 111 sets this back to true. No other write appears in this class.
     */
    protected boolean canReceiveMessage = true;
    /**
     * Gate for requestSubtitle, which clears it before scheduling. Nothing in this class sets it
     * back to true, so within this class at most one subtitle request is scheduled per instance.
     */
    protected boolean subtitleSent = true;
    protected RedPacketPopup redPacketView;
    /**
     * Cocos overlay created in onViewReady. Most call sites check it for null because WebSocket
     * callbacks can arrive before the view exists or after the fragment is torn down.
     */
    protected LiveCocosOverlay floatLayer;
    /**
     * 聊天列表
     */
    public RecyclerView chatList;
    public CustomizedViewerLayerView viewerLayerView;
    public HorizontalListView audienceList;
    public UserCardDialog userCardDialog = null;
    public TextView audienceCountText;
    public TextView followText;
    /**
     * RightTop关闭
     */
    protected ImageView closeIcon;
    /**
     * 右边热度分享
     */
    protected View popularLayout, shareButton;
    protected View operationLayerView;
    private RelativeLayout audioGuestLayout;
    /**
     * PK布局
     */
    protected RelativeLayout pkLayout;
    public ViewGroup operationLayout;
    public Dialog dialog;
    protected RelativeLayout chatLayout;
    protected View entryPointContainer;
    protected View layerRootView;
    /**
     * While true, onPause leaves the Cocos overlay running. onRecordPrepare sets it, and both
     * onRecordStart and onRecordResult clear it.
     */
    protected boolean screenRecording;
    /**
     * When false, onArrive clears any seat show type whose thousands part is 3 before handing the
     * arrival to the overlay.
     */
    protected boolean showSeatEffects = true;
    /**
     * Running popularity count. refreshAnchorInfo seeds it from the session, then gifts, world
     * messages of subtype 3, noble purchases and fan-group messages add to it. Every change goes
     * through updatePopularValue so the text stays in step.
     */
    protected long popularValue;
    protected TextView anchorNameText, relationshipNameText, hotRankText, popularValueText, popularNameText, angleNumberText, nobleText, watermarkText;
    protected LinearLayout hotRankLayout, angleLayout, nobleLayout;
    public LiveAngelAndNobleFragment angelNobleFragment;
    protected DebugInfoAdapter debugAdapter;
    protected RecyclerView debugInfoList;
    public FrameLayout bottomLayout;
    protected TreasureBoxController panelController;
    private StickerView viewerSticker, adminSticker;
    protected SeatController beckoningController;
    protected StickerController toyController;
    public PayDialogController noticeDialogController;
    protected BaseOwtPublisher publisherController;
    private LevelUpAnimController levelNotifyController;
    protected EntryPointBannerController entryPointView;
    protected PkController pkController;
    protected LiveBaseActivity liveActivity;
    /**
     * Written by scrollListener on every scroll. isLiveVisible falls back to it when the last chat
     * row is not visible.
     */
    public boolean atBottom = true;
    /**
     * 播放视频的控件（gift）
     */
    private TextureView giftTextureView;
    protected GiftVideoPlayer mp4GiftPlayer;
    /**
     * Carries every delayed action (subtitle, notice dialog, gift banner and others), keyed by
     * message.what. onFinishMic and onDestroy drop all pending messages with
     * removeCallbacksAndMessages(null).
     */
    protected MessageHandler handler = new MessageHandler(this);
    protected AudienceListController audienceController;
    /**
     * 聊天区域的控制器
     */
    public LiveChatController chatController;
    /**
     * 录屏控制类
     */
    protected LiveScreenRecordManager screenRecorder;
    /**
     * Grows by one line for each onLog call once the debug adapter exists. The adapter receives
     * the whole list each time.
     */
    protected List<String> debugInfos = new ArrayList<>();
    protected boolean loadingMore = false;
    protected McUserListener callback;
    protected RelationshipSheet toolPopup;
    protected LiveUserMenuController publisherFragment;
    private MicRankSheet floatPopup;
    /**
     * Set only by startLayer. onViewReady calls startLayer only while this is still false.
     */
    private boolean layerStarted = false;
    /**
     * Set to true on each Cocos callback, before the callback's work is posted. Callers can read
     * and reset it through the accessors below.
     */
    private boolean jniCallbackReceived;
    private ResizeLayout resizeLayout;
    private ImageView anchorAvatarView;
    /**
     * Tracks the recorder's phases so that onPause keeps the overlay drawing while a recording is
     * being prepared. A start also hands the recorder to the activity, and a stop ends the live
     * session through the activity.
     */
    private LiveScreenRecordManager.RecordStateListener screenRecordCallback = new LiveScreenRecordManager.RecordStateListener() {
        @Override
        public void onRecordPrepare() {
            screenRecording = true;
        }

        @Override
        public void onRecordStart() {
            screenRecording = false;
            if (liveActivity != null) {
                liveActivity.onScreenRecordEvent(screenRecorder);
            }
        }

        @Override
        public void onRecordResult() {
            screenRecording = false;
        }

        @Override
        public void onRecordStop() {
            if (liveActivity != null) {
                liveActivity.onLiveEnd();
            }
        }
    };

    private RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            return false; // false使用默认fling
        }
    };

    /**
     * When the chat list settles it asks the chat controller to refresh, and on every scroll it
     * recomputes atBottom.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE: {  // 静止，没有滚动
                    if (chatController != null) {
                        chatController.refreshMessages();
                    }
                    break;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 第一个可见Item的索引
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            // 可见数量
            int visibleItemCount = linearLayoutManager.findLastVisibleItemPosition() - firstVisiblePosition;
            // 列表项总数
            int totalItemCount = linearLayoutManager.getItemCount();
            // The +1 turns the index span into a row count. With first visible 10 and last visible
            // 19, the span is 9 and 10 + 9 + 1 = 20, so 20 total items gives true and 25 gives
            // false.
            atBottom = (firstVisiblePosition + (visibleItemCount + 1)) >= totalItemCount;
        }
    };

    /**
     * Listener for mic-user events. The reset, refresh and update helpers below call it, and
     * onDestroyView calls its onPause.
     */
    public void setCallback(McUserListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the Cocos scene that onPause or onFinishMic hid.
        if (floatLayer != null) {
            floatLayer.resumeCocos();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overlay is hidden only while an activity is attached and no screen recording is
        // being prepared. Popups are dismissed in every case.
        if (liveActivity != null && !screenRecording) {
            if (floatLayer != null) {
                floatLayer.hideAndPause();
            }
        }
        dismissPopupsOnPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Forwards isLoading as the overlay's focus flag. It does nothing before onViewReady has
     * created the overlay.
     */
    public void prepareLoadingDialog(boolean isLoading) {
        if (floatLayer != null) {
            floatLayer.setHasFocus(isLoading);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host, so attaching to an activity that is not a LiveBaseActivity throws
        // ClassCastException. A new SeatController is made on every attach, but the menu
        // controller is made only once per instance.
        liveActivity = (LiveBaseActivity) getActivity();
        beckoningController = new SeatController(this);
        if (publisherFragment == null) {
            publisherFragment = new LiveUserMenuController(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, getSessionInfo returns null, so the guarded callbacks and getAnchorId (which
        // returns 0) stop acting on the room.
        liveActivity = null;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not resolved against
        // any container. The root is kept because later ViewStub and container lookups search from
        // it.
        layerRootView = inflater.inflate(R.layout.el_fragment_live_float_view_layer, null, false);
        return layerRootView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Repeats onAttach's set-up when liveActivity is null at this point, for example after
        // onDetach has cleared it.
        if (liveActivity == null) {
            liveActivity = (LiveBaseActivity) getActivity();
            beckoningController = new SeatController(this);
            if (publisherFragment == null) {
                publisherFragment = new LiveUserMenuController(this);
            }
        }

        if (chatController == null) {
            // The boolean passed is true only for livetype 2. The same check drives the chat width
            // and margin in updateChatLayoutSize.
            chatController = new LiveChatController(this, getSessionInfo() != null && getSessionInfo().getLivetype() == 2);
        }

        if (audienceController == null) {
            audienceController = new AudienceListController(this);
        }

        if (levelNotifyController == null) {
            // Both controllers take resizeLayout, which onViewReady assigns. They are created once
            // and kept across view recreation.
            levelNotifyController = new LevelUpAnimController(liveActivity, resizeLayout);
        }

        if (panelController == null) {
            panelController = new TreasureBoxController(liveActivity, resizeLayout, chatController);
        }

        // Needs chatList from onViewReady. A null chatList throws here, before the null check a
        // few lines below.
        chatList.setAdapter(chatController.getAdapter());

        List<LiveMessage> initialMessages = getInitialMessages();
        if (!EmptyUtils.isEmpty(initialMessages)) {
            chatController.setData(initialMessages);
        }

        // In float mode this restores the chat position that onDestroy saved into LiveMicManager,
        // using the last visible row of the previous fragment.
        if (chatList != null && liveActivity != null) {
            if (liveActivity.isFloatMode()) {
                int index = LiveMicManager.getInstance().getMicIndex();
                chatList.clearFocus();
                chatList.scrollToPosition(index);
            }
        }

        // Fills the header from the session. This needs the avatar, follow, hot rank, angel and
        // noble views bound in onViewReady.
        refreshAnchorInfo();
        liveActivity.setFloatLayerFragment(this);
        // Paired with the unregister in onDestroyView. The @Subscribe methods below receive events
        // only between these two calls.
        EventBus.getDefault().register(this);
    }

    /**
     * Switches to the mic-guest layout: the chat moves down to 320dp, the overlay is set to mode
     * 1, and the guest area is inflated and handed to the seat controller.
     */
    protected void initAudioGuestView() {
        updateChatLayout(true);
        setFloatLayerMode(1);
        View vs = layerRootView.findViewById(R.id.el_audio_guest_view_stub);
        // On a first call the id finds the ViewStub, which is inflated. On a later call it can
        // find the RelativeLayout already inflated there, which is reused. If neither matches,
        // audioGuestLayout keeps its previous value.
        if (vs instanceof ViewStub) {
            audioGuestLayout = (RelativeLayout) ((ViewStub) vs).inflate();
        } else if (vs instanceof RelativeLayout) {
            audioGuestLayout = (RelativeLayout) vs;
        }
        beckoningController.showPopup(this, audioGuestLayout);
    }

    protected void updateChatLayout(boolean withGuestView) {
        if (chatLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The chat fills the remaining height below a top margin of 320dp when the guest view
            // is shown and 180dp without it.
            layoutParams.topMargin = SizeUtils.dip2px(withGuestView ? 320f : 180f);
            chatLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Kept even while floatLayer is still null, so that getFloatLayerMode reports the last
     * requested mode.
     */
    private int floatLayerMode;

    protected void setFloatLayerMode(int mode) {
        floatLayerMode = mode;
        if (floatLayer != null) {
            floatLayer.setScreenMode(mode);
        }
    }

    /** The mode last given to setFloatLayerMode: 0 plain, 1 audio guest view (mic list), 2 audio room. */
    public int getFloatLayerMode() {
        return floatLayerMode;
    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        pkLayout = rootView.findViewById(R.id.pk_rl);
        viewerLayerView = rootView.findViewById(R.id.live_room_live_float_view_root);
        chatLayout = rootView.findViewById(R.id.chat_base_rl);
        chatList = rootView.findViewById(R.id.live_loadmorelistview_chat);
        chatList.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        // resizeLayout must be found before the overlay is built, because both the overlay and the
        // controllers created in initData draw into it.
        resizeLayout = viewerLayerView.findViewById(R.id.live_room_surfaceview);
        floatLayer = new LiveCocosOverlay(this, resizeLayout, handler);
        floatLayer.setCocosCallback(this);
        floatLayer.setHasFocus(true);
        // The layer is started right after the overlay exists and before any listener or view
        // binding below.
        if (!layerStarted) {
            startLayer();
        }
        chatList.addOnScrollListener(scrollListener);
        chatList.setOnFlingListener(flingListener);

        audienceList = rootView.findViewById(R.id.live_room_audience_list);
        bottomLayout = rootView.findViewById(R.id.live_room_bottom_layout);
        anchorAvatarView = rootView.findViewById(R.id.live_room_anchor_avator);
        anchorAvatarView.setOnClickListener(this);

        anchorNameText = rootView.findViewById(R.id.live_room_anchor_name);
        watermarkText = rootView.findViewById(R.id.watermark_text);
        audienceCountText = rootView.findViewById(R.id.live_room_audience_count);
        followText = rootView.findViewById(R.id.live_room_info_follow);
        followText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        followText.setOnClickListener(this);

        popularNameText = rootView.findViewById(R.id.live_popular_name);
        popularValueText = rootView.findViewById(R.id.live_popular_value);
        popularLayout = rootView.findViewById(R.id.live_popular_ly);
        popularLayout.setOnClickListener(this);

        relationshipNameText = rootView.findViewById(R.id.live_relationship_name_tv);
        relationshipNameText.setOnClickListener(this);

        initOperationView();

        closeIcon = rootView.findViewById(R.id.right_top_close_icon);
        closeIcon.setOnClickListener(this);

        hotRankText = rootView.findViewById(R.id.live_hot_rank);
        hotRankLayout = rootView.findViewById(R.id.live_hot_rank_ly);

        angleLayout = rootView.findViewById(R.id.live_anchor_anglenumber_ly);
        angleLayout.setOnClickListener(this);
        angleNumberText = rootView.findViewById(R.id.live_anchor_anglenumber);

        nobleLayout = rootView.findViewById(R.id.live_anchor_noble_ly);
        nobleLayout.setOnClickListener(this);
        nobleText = rootView.findViewById(R.id.live_anchor_noble);

        RelativeLayout anchorProfileLayout = rootView.findViewById(R.id.live_room_rl_anchor_profile);
        LinearLayout pullLayout = rootView.findViewById(R.id.live_pull_ly);
        giftTextureView = rootView.findViewById(R.id.gift_texture_view);
        RelativeLayout.LayoutParams txvLp = (RelativeLayout.LayoutParams) giftTextureView.getLayoutParams();
        // The gift surface is sized to a 9:16 portrait frame at full screen width. For example, a
        // 1080 px width gives 1080 * 16 / 9 = 1920 px height.
        int height16 = (int) ((ScreenUtils.getScreenWidth() * 16) / (float) 9);
        txvLp.width = ScreenUtils.getScreenWidth();
        txvLp.height = height16;
        giftTextureView.setLayoutParams(txvLp);
        if (mp4GiftPlayer == null) {
            mp4GiftPlayer = new GiftVideoPlayer();
        }
        // The player may have survived an earlier view, so it is rebound to the new TextureView
        // instead of being recreated.
        mp4GiftPlayer.bindView(giftTextureView);
        entryPointContainer = layerRootView.findViewById(R.id.activity_entry_point_container);
        DeviceUtils.adjustLayout(getContext(), anchorProfileLayout.getLayoutParams(), anchorProfileLayout);
        DeviceUtils.adjustLayout(getContext(), pullLayout.getLayoutParams(), pullLayout);
    }

    /**
     * For livetype 2 the chat fills the height below 180dp and takes two-thirds of the width (1080
     * px becomes 720 px). Any other type uses the fixed chat_listview_height dimension and the
     * full width.
     */
    private void updateChatLayoutSize() {
        if (chatLayout != null && getSessionInfo() != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
            if (getSessionInfo().getLivetype() == 2) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = SizeUtils.dip2px(180f);
            } else {
                layoutParams.height = (int) ResourceUtils.getDimension(R.dimen.chat_listview_height);
            }
            layoutParams.width = getSessionInfo().getLivetype() == 2 ? ScreenUtils.getScreenWidth() * 2 / 3 : ScreenUtils.getScreenWidth();
            chatLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 显示停止连麦
     */
    protected void showStopLianmaiDialog(final RoomListener LianMaiCallback) {
        // Confirming calls onLianmaiStop and then the callback's onEnterRoom. Cancelling calls
        // only onLeaveRoom. A null callback skips the callback part.
        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.lianmai_stop), "", (dialog1, which) -> {
            onLianmaiStop();
            if (LianMaiCallback != null) {
                LianMaiCallback.onEnterRoom();
            }
        }, (dialog1, which) -> {
            if (LianMaiCallback != null) {
                LianMaiCallback.onLeaveRoom();
            }
        });
    }

    /**
     * Hook run on confirmation, before the RoomListener is told.
     */
    protected void onLianmaiStop() {
    }


    protected void resetMicUserCallback() {
        if (callback != null) {
             // Calls onReset and then onShow on the mic-user listener, if one is set.
             callback.onReset();
             callback.onShow();
        }
    }

    protected void refreshCallback() {
        if (callback != null) {
             callback.onHide();
        }
    }
    /**
     * Sends four calls in a fixed order: onResume, onReset, onMcUserChanged with the user and
     * visibility, and finally onClose.
     */
    protected void updateMicUser(MCUser userInfo,  boolean visible) {
        if (callback != null) {
            callback.onResume();
            callback.onReset();
            callback.onMcUserChanged(userInfo, visible);
            callback.onClose();
        }
    }
    /**
     * The returned layout must contain live_room_operation_layout, which initOperationView looks
     * up and brings to the front.
     */
    protected abstract int getOperationLayoutId();

    protected void initOperationView() {
        // Because a parent is passed, the inflated layout is attached to bottomLayout and
        // View.inflate returns bottomLayout itself. Hiding operationLayerView in startScreenRecord
        // therefore hides the whole bottom container.
        operationLayerView = View.inflate(getActivity(), getOperationLayoutId(), bottomLayout);
        operationLayout = operationLayerView.findViewById(R.id.live_room_operation_layout);
        operationLayout.bringToFront();
    }

    /**
     * Pauses the Cocos scene before destroying the overlay. The overlay object itself stays
     * referenced.
     */
    public void releaseLayer() {
        stopLayer();
        if (floatLayer != null) {
            floatLayer.onDestroy();
        }
    }


    private void stopLayer() {
        if (floatLayer != null) {
            floatLayer.pauseCocos();
        }
    }

    /**
     * The flag is set only when an overlay exists, so a call before onViewReady can be repeated
     * later.
     */
    private void startLayer() {
        if (floatLayer != null) {
            layerStarted = true;
            floatLayer.showCocos();
        }
    }
    private void showLuckyEgg(final LuckyEggGift eggGift) {
        if (floatLayer != null) {
            floatLayer.showLuckyEgg(eggGift);
        }
    }

    /**
     * Reloads the overlay script. It does nothing before onViewReady.
     */
    public void onReset() {
        if (floatLayer != null) {
            floatLayer.loadScript();
        }
    }

    private void showWwGift(WWGift wwGift) {
        if (wwGift == null) {
            return;
        }
        if (floatLayer != null) {
            floatLayer.showLiveTitle(wwGift.msgbody, wwGift.redirecturl);
        }
    }

    /**
     * Gifts that are not prop gifts may first trigger the angel animation. Showtype 27, when the
     * session has anchor info, gets a banner through handler code 20 after 500 ms instead of the
     * Cocos gift, and returns early. Every other case, including prop gifts, goes to the overlay.
     */
    private void showGift(EasyLiveMessageGift massMessageData, boolean simple) {
        if (massMessageData == null) {
            return;
        }

        if (!massMessageData.isPropGift()) {
            if (massMessageData.isShowAngel()) {
                if (floatLayer != null) {
                    floatLayer.showAngelAnim(massMessageData.getSenderHeadPhoto(), massMessageData.getSenderName(), massMessageData.getAngellevel());
                }
            }

            if (massMessageData.getShowtype() == 27 && getSessionInfo() != null && getSessionInfo().getAnchorinfo() != null) {
                Message message = handler.obtainMessage(20, massMessageData);
                handler.sendMessageDelayed(message, 500);
                // The current user's id is compared as a string with the sender id. Only the
                // sender's own client updates the session barrage text, broadcasts the change and
                // then stores the new status.
                String uid = String.valueOf(UserSession.getUserInfo().getUserId());
                if (TextUtils.equals(uid, massMessageData.getSenderId())) {
                    // uid相同，则更新
                    getSessionInfo().setBarragecontent(massMessageData.getBarragecontent());
                    LocalBroadcastUtils.sendBarrageTextUpdate();
                    getSessionInfo().setBarragestatus(massMessageData.getBarragestatus());
                }
                return;
            }
        }
        if (floatLayer != null) {
            floatLayer.showGift(massMessageData, simple);
        }
    }

    @Override
    public void handleCallbackFromJni(final String eventName, final String arg1, final String arg2) {
        jniCallbackReceived = true;
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                // profile sheet
                if ("ShowProfile".equals(eventName)) {
                    showChatError(Integer.parseInt(arg1));
                } else if ("ElEvent".equals(eventName)) {
                    onElEvent(arg1, arg2);
                }
            }
        });
    }

    /**
     * Hook for ElEvent callbacks from the Cocos layer. Subclasses interpret the type and
     * parameter.
     */
    protected void onElEvent(String typeString, String param) {

    }

    public boolean isJniCallbackReceived() {
        return jniCallbackReceived;
    }

    public void setJniCallbackReceived(boolean jniCallbackReceived) {
        this.jniCallbackReceived = jniCallbackReceived;
    }

    @Override
    public void onCloseRequested() {

    }

    @Override
    public void onAudienceList(AudienceListModel audienceListModel) {
        if (audienceListModel == null) {
            return;
        }
        if (audienceController != null) {
            audienceController.onReceiveAudienceList(audienceListModel);
        }
        // The count is applied even when no audience controller exists yet.
        updateAudienceCount(audienceListModel.audienceamount);
    }

    protected void updateAudienceCount(long audienceAmount) {
        // A zero or negative amount leaves the previous text on screen.
        if (audienceCountText != null && audienceAmount > 0) {
            audienceCountText.setText(getString(R.string.live_room_audience_number, CommonUtil.formatCount(String.valueOf(audienceAmount))));
        }
    }

    @Override
    public void onLiveMessageUpdate(LiveMessage liveMessage) {
        if (liveMessage == null) {
            return;
        }
        if (chatController != null) {
            chatController.postMessage(liveMessage);
        }
    }

    @Override
    public void onRelationshipLevelup(RelationshipLevelup levelupMedal) {
        if (levelupMedal == null) {
            return;
        }
        // Level-ups for anyone other than the current anchor are ignored. With no session,
        // getAnchorId returns 0, so only a target of 0 would pass.
        if (levelupMedal.targetuserid != getAnchorId()) {
            return;
        }
        if (levelNotifyController != null) {
            levelNotifyController.showRelationshipLevelup(levelupMedal);
        }

        if (chatController != null) {
            chatController.onRelationshipLevelUp(levelupMedal);
        }
    }

    @Override
    public void onVideoToy(VideoToy videoToy) {
        // Toys are dropped while the app is in the background or no session exists.
        if (!ActivityTracker.isForeground()) {
            return;
        }
        if (videoToy == null) {
            return;
        }
        if (getSessionInfo() == null) {
            return;
        }
        // The sticker stub is inflated on first use. This set-up is repeated in initToyView, so
        // whichever runs first creates the controller. If the stub is already gone, the sticker
        // views keep their earlier values.
        if (toyController == null) {
            ViewStub vs = layerRootView.findViewById(R.id.el_toy_sticker_viewstub);
            if (vs != null) {
                View root = vs.inflate();
                viewerSticker = root.findViewById(R.id.live_room_stackview_viewer);
                adminSticker = root.findViewById(R.id.live_room_stackview_admin);
            }
            toyController = new StickerController(liveActivity, getSessionInfo().getSessionid(), getAnchorId(), viewerSticker, adminSticker);
        }
        toyController.addRemoteSticker(videoToy);
    }

    protected void onGiftMessage(EasyLiveMessageGift gift) {
        // Adds the gift's popularity increment to the running total and shows the result.
        popularValue += gift.getIncrPopular();
        updatePopularValue(popularValue, gift);
        if (chatController != null) {
            chatController.onGift(gift);
        }
    }

    @Override
    public void onArrive(ArriveModel arriveModel) {
        if (chatController != null) {
            chatController.onUserArrive(arriveModel);
        }
        if (floatLayer != null) {
            // 不显示座驾特效时清除此类座驾
            if (!showSeatEffects && arriveModel.seatShowType / 1000 == 3) {
                arriveModel.seatShowType = 0;
            }
            floatLayer.showUserArrival(arriveModel);
        }
    }

    @Override
    public void onWwGift(WWGift wwGift) {
        if (liveActivity == null) {
            return;
        }
        // World-wide gifts are skipped while detached or in the background.
        if (!ActivityTracker.isForeground()) {
            return;
        }
        showWwGift(wwGift);
    }

    /**
     * 展示麦榜面板
     */
    public void showFloatPopup() {
        // Only one mic-rank sheet exists at a time. Any earlier sheet is dismissed before a new
        // one is shown at the bottom of the root view.
        if (floatPopup != null) {
            floatPopup.dismiss();
            floatPopup = null;
        }
        floatPopup = new MicRankSheet(liveActivity);
        floatPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
    }

    public int getBottomMargin() {
        // Livetype 2 rooms get a 10dp bottom margin, and all other rooms get 0.
        if (getSessionInfo() != null && getSessionInfo().getLivetype() == 2) {
            return SizeUtils.dip2px(10f);
        }
        return 0;
    }

    /**
     * Replays each queued gift in simple form. MessageHandler reaches it through code 131 with a
     * list of gifts.
     */
    private void onActiveSpeakersChanged(List<EasyLiveMessageGift> giftList) {
        for (EasyLiveMessageGift gift : giftList) {
            onGift(gift, true);
        }
    }

    /**
     * 播放礼物相关
     */
    @Override
    public void onGift(EasyLiveMessageGift gift, boolean simple) {
        if (liveActivity == null) {
            return;
        }

        if (!ActivityTracker.isForeground()) {
            return;
        }
        if (TextUtils.isEmpty(gift.getTargetName()) && getSessionInfo() != null && getSessionInfo().getAnchorinfo() != null) {
            gift.setTargetName(getSessionInfo().getAnchorinfo().getNickName());
        }
        if (gift.getShowtype() != 1006) {
            onGiftMessage(gift);
        }

        if (TextUtils.isEmpty(gift.getMp4url())) {
            showGift(gift, simple);
        } else {
            playMp4Gift(gift);
        }

        if (gift.getShowtype() == 27) {
            updateAngleNumber(gift.anchorangelnum);
        }
        handleBeckoning(gift);
    }


    /**
     * giftTextureView must already be bound by onViewReady. Gift 20363 is aligned to the bottom
     * and every other gift is centred. Each branch clears the other branch's rule by passing 0,
     * because the layout params are reused between gifts.
     */
    private void playMp4Gift(EasyLiveMessageGift gift) {
        if (mp4GiftPlayer == null) {
            mp4GiftPlayer = new GiftVideoPlayer();
        }
        mp4GiftPlayer.playGift(gift.getMp4url(), gift.amount);
        RelativeLayout.LayoutParams txvLp = (RelativeLayout.LayoutParams) giftTextureView.getLayoutParams();
        // 礼物20363在底部显示，其他居中显示
        if (gift.giftid.equals("20363")) {
            txvLp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            txvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            txvLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            txvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        giftTextureView.setLayoutParams(txvLp);
    }

    protected void handleBeckoning(EasyLiveMessageGift gift) {
        // Only gifts that carry a beckoning list update the seat heartbeat.
        if (gift.beckoninglist != null) {
            beckoningController.updateHeartbeatFromGift(gift);
        }
    }

    public void pauseFloatLayer() {
        if (floatLayer != null) {
            // Clears the overlay's runway and keeps the scene alive.
            floatLayer.clearRunway();
        }
    }

    @Override
    public void onLuckyEggGift(LuckyEggGift eggGift) {
        if (liveActivity == null) {
            return;
        }
        if (!ActivityTracker.isForeground()) {
            return;
        }
        showLuckyEgg(eggGift);
    }

    /**
     * Ends the mic: drops every pending handler message, closes popups and the toy controller,
     * stops any recording, hides the popularity sheet and hides the overlay. The toy controller is
     * nulled so it will be rebuilt.
     */
    @Override
    public void onFinishMic(FinishMicModel finishMicModel) {
        handler.removeCallbacksAndMessages(null);
        dismissPopups();
        if (toyController != null) {
            toyController.close();
            toyController = null;
        }
        if (screenRecorder != null) {
            screenRecorder.stopAndClose(false, false);
        }
        PopularGiftManager.getInstance().dismissPopular();
        if (floatLayer != null) {
            floatLayer.hideAndPause();
        }
    }

    /**
     * Sheets and the user card are closed only when showing. publisherFragment is created in
     * onAttach, so it is expected to exist here.
     */
    protected void dismissPopups() {
        if (toolPopup != null && toolPopup.isShowing()) {
            toolPopup.dismiss();
        }
        if (userCardDialog != null && userCardDialog.isShowing()) {
            userCardDialog.dismiss();
        }
        publisherFragment.dismissAll();
    }

    /**
     * 弹幕
     */
    @Override
    public void onSendBarrage(SendBarrageModel barrageModel) {
        if (floatLayer != null) {
            floatLayer.showBarrage(barrageModel);
        }
    }

    @Override
    public void onPunish(PunishMessage message) {
        // Only punish messages with subtype "warning" produce a dialog. All others are ignored.
        if (message != null && "warning".equals(message.subtype)) {
            showPunishDialog(message);
        }
    }

    private void showPunishDialog(final PunishMessage message) {
        if (getActivity() == null) {
            return;
        }
        // Without a button label a plain message is shown. Otherwise a two-button dialog appears:
        // the labelled button routes message.url through SchemeRouter, and the OK button only
        // dismisses.
        if (CommonUtil.isEmpty(message.button)) {
            DialogUtils.showMessageDialog(getActivity(), message.text);
        } else {
            DialogUtils.showConfirmDialog(getActivity(), message.text, "", message.button,
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SchemeRouter.handleUri(getActivity(), message.url);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 is forwarded to the screen recorder.
        if (screenRecorder != null && 101 == requestCode) {
            screenRecorder.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unlike dismissPopups, this closes the mic-rank sheet and the relationship sheet without
     * checking whether they are showing, and leaves the user card open.
     */
    protected void dismissPopupsOnPause() {
        if (floatPopup != null) {
            floatPopup.dismiss();
        }
        if (toolPopup != null) {
            toolPopup.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, " onDestroy()");
        // In float mode the last visible chat row is saved so that initData in the next fragment
        // can scroll back to it.
        if (liveActivity != null && liveActivity.isFloatMode() && chatList != null) {
            LiveMicManager.getInstance().setMicIndex(((LinearLayoutManager) chatList.getLayoutManager()).findLastVisibleItemPosition());
        }
        // Clearing the handler here means no delayed action runs after destruction, even though
        // the handler only holds the fragment weakly.
        handler.removeCallbacksAndMessages(null);
        if (toyController != null) {
            toyController.close();
            toyController = null;
        }

        if (screenRecorder != null) {
            screenRecorder.onDestroy();
        }

        if (userCardDialog != null) {
            userCardDialog.dismiss();
        }

        // Resets the shared popularity-gift singleton so that it carries no state into the next
        // room.
        PopularGiftManager.getInstance().reset();

        if (giftTextureView != null) {
            giftTextureView.setVisibility(View.GONE);
        }
    }

    public void stopScreenRecord() {
        // Stops only while a recording is actually running.
        if (screenRecorder != null && screenRecorder.isRecording()) {
            screenRecorder.stopRecording(false, false);
        }
    }

    /**
     * 管理员列表更新
     */
    @Override
    public void onAdminList(AdminList adminList) {
        if (chatController != null) {
            chatController.onAdminListUpdate(adminList);
        }
    }

    /**
     * 热度排名更新
     */
    @Override
    public void onHotRank(HotRankMessage message) {
        if (message != null) {
            updateHotRank(message.msg);
        }
    }

    @Override
    public void onUserInfo(WSBaseUserInfo info) {
        if (chatController != null) {
            chatController.onUserEnter(info);
        }
    }

    @Override
    public void onUserUpdate(WSBaseUserInfo info) {
        if (chatController != null) {
            chatController.onUserNotice(info);
        }
    }

    @Override
    public void onUserRemove(WSBaseUserInfo info) {
        // A removal notice is handed to the chat controller's highlight handling.
        if (chatController != null) {
            chatController.onUserHighlight(info);
        }
    }

    /**
     * 等级更新
     */
    @Override
    public void onLevelRelated(LevelRelatedMessage message) {
        if (message != null) {
            // The level-up tip appears only when the message asks for it. The chat-side level
            // message is always posted.
            if (message.isShowLevelUpAnimation()) {
                showLevelTip(message);
            }
            showLevelAnimation(message);
        }
    }

    @Override
    public void onLiveMessage(LiveMessage msg) {
        if (chatController != null) {
            chatController.addMessage(msg);
        }
    }

    private void showLevelAnimation(final LevelRelatedMessage message) {
        if (chatController != null && message != null) {
            // The chat update runs inside the runnable passed to SerializableUtils.post. It is
            // skipped when either the controller or the message is null.
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    chatController.onLevelMessage(message);
                }
            });
        }
    }

    private void showLevelTip(LevelRelatedMessage message) {
        if (levelNotifyController != null) {
            levelNotifyController.showLevelUp(message);
        }
    }

    public void updateHotRank(String comment) {
        // The hot-rank badge appears only when a session exists whose livetype is not 2 and which
        // is not a mic session. Every other case hides the badge.
        if (getSessionInfo() != null && getSessionInfo().getLivetype() != 2 && !getSessionInfo().isMicSessionType()) {
            if (hotRankLayout == null) {
                return;
            }
            hotRankLayout.setVisibility(View.VISIBLE);
            hotRankLayout.setBackground(ResourceUtils.getDrawable(R.drawable.el_anchor_hot_rank_bg_1));
            hotRankText.setText(comment);
            return;
        }
        hotRankLayout.setVisibility(View.GONE);
    }

    public void updateAngleNumber(int anchoranglenumber) {
        if (getSessionInfo() == null || getSessionInfo().isMicSessionType()) {
            return;
        }
        angleLayout.setVisibility(View.VISIBLE);
        //设置数字前的图标
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.ic_anchor_anglenum_icon);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the icon's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        angleNumberText.setCompoundDrawables(drawable, null, null, null);
        // 设置图标和数字中间的距离
        angleNumberText.setCompoundDrawablePadding(SizeUtils.dip2px(3f));

        angleLayout.setBackground(ResourceUtils.getDrawable(R.drawable.el_anchor_anglenum_bg));
        // Zero shows the pretext string instead of a number. Any other value is formatted into the
        // count string.
        if (anchoranglenumber != 0) {
            angleNumberText.setText(getString(R.string.live_room_anchor_angle_number, anchoranglenumber));
        } else {
            angleNumberText.setText(R.string.live_room_anchor_angle_pretext);
        }
    }

    public void updateNobleNumber() {
        // Hidden from mic sessions in the same way as the angel count. The text is always the
        // fixed pretext, with no number.
        if (getSessionInfo() == null || getSessionInfo().isMicSessionType()) {
            return;
        }
        nobleLayout.setVisibility(View.VISIBLE);
        //设置数字前的图标
        Drawable drawable = ResourceUtils.getDrawable(R.drawable.el_anchor_noble_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nobleText.setCompoundDrawables(drawable, null, null, null);
        // 设置图标和数字中间的距离
        nobleText.setCompoundDrawablePadding(SizeUtils.dip2px(3f));
        nobleLayout.setBackground(ResourceUtils.getDrawable(R.drawable.el_anchor_noble_bg));
        nobleText.setText(R.string.live_room_anchor_noble_pretext);
    }

    public boolean isSpecialLiveType() {
        return getSessionInfo() != null && getSessionInfo().getLivetype() == 2;
    }


    /**
     * Hook for messages to preload into the chat. Null or empty leaves the chat unchanged.
     */
    protected List<LiveMessage> getInitialMessages() {
        return null;
    }

    protected int isAudioMode() {
        return 0;
    }

    protected void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        // A speaker counts as active only with a positive uid and volume. For example, with the
        // own id 789, the input [(0,50),(123,0),(456,12)] gives [789,456]. The seat animation is
        // refreshed even when the list ends up empty.
        if (speakers != null && speakers.length > 0) {
            List<Integer> activeSpeakers = new ArrayList<>();
            for (int i = 0; i < speakers.length; i++) {
                SeiRegion region = new SeiRegion();
                if (speakers[i].uid == 0) { // uid为0表示自己
                    region.uid = UserSession.getUserInfo().userId;
                } else {
                    region.uid = speakers[i].uid;
                }
                region.volume = speakers[i].volume;
                if (region.uid > 0 && region.volume > 0) {
                    activeSpeakers.add(region.uid);
                }
            }
            beckoningController.refreshMuteAnimation(activeSpeakers);
        }
    }

    /**
     * Hook called from resetFollowState, from onDestroyView and by handler code 202.
     */
    protected void cancelTasks() {
    }


    /**
     * 显示天使榜或贵族榜
     *
     * @param anchorId
     * @param type 1为天使榜，0为贵族榜
     */
    public void showAngelNoble(int anchorId, @IntRange(from = 0, to = 1) int type) {
        // Any open list is closed first, so only one is shown. getSessionInfo is dereferenced
        // without a check, so a session must exist.
        if (angelNobleFragment != null) {
            angelNobleFragment.dismiss();
        }
        angelNobleFragment = LiveAngelAndNobleFragment.newInstance(type, anchorId, getSessionInfo().getSessionid());
        angelNobleFragment.show(getFragmentManager(), "LiveAngelAndNobleFragment");
    }

    @Override
    public void onWorldWild(WorldWildMessage worldWildMessage) {//全服
        // Subtype 1 shows a top ad with both names and a send label. Subtype 2 shows a world
        // message. Subtype 3 adds popularity only when the message's session id parses to the
        // current session, then always shows the banner. Subtype 4 shows a nameless top ad and
        // adds a red system chat line. Other subtypes do nothing.
        if (worldWildMessage.subtype == 1) {
            floatLayer.showTopAd(worldWildMessage.nickname, worldWildMessage.anchornickname, worldWildMessage.msgbody, getString(R.string.el_top_msg_action_send), worldWildMessage.duration);
        } else if (worldWildMessage.subtype == 2) {
            floatLayer.showWorldMessage(worldWildMessage);
        } else if (worldWildMessage.subtype == 3) {
            if (getSessionInfo().getSessionid() == Integer.valueOf(worldWildMessage.sessionid)) {
                popularValue += worldWildMessage.incrPopular;
                updatePopularValue(popularValue, null);
            }
            showAngelBanner(worldWildMessage.msgbody);
        } else if (worldWildMessage.subtype == 4) {
            floatLayer.showTopAd("", "", worldWildMessage.msgbody, "", worldWildMessage.duration);
            if (chatController != null) {
                String string = getString(R.string.el_lottery_big_award_msg_chat, worldWildMessage.msgbody);
                chatController.postMessage(buildSystemMessage(string));
            }
        }
    }

    @Override
    public void onBuyNoble(BuyNobleMsg buyNobleMsg) {
        if (buyNobleMsg == null) {
            return;
        }
        // Integer.valueOf throws NumberFormatException for a non-numeric session id. Popularity
        // counts only for the current session, but the banner is shown in every room.
        if (getSessionInfo().getSessionid() == Integer.valueOf(buyNobleMsg.sessionid)) {
            popularValue += buyNobleMsg.incrPopular;
            updatePopularValue(popularValue, null);
        }
        showAngelBanner(buyNobleMsg.msgbody);
    }

    @Override
    public void onGeneralAnimation(GeneralAnimationMessage generalAnimationMessage) {
        if (generalAnimationMessage == null) {
            return;
        }

        // dayrankfirst plays the day-rank animation, sendhotrankcard shows the hot card,
        // joinfansgroup plays the fan animation and adds popularity, and renewalfansgroup only
        // adds popularity. Whatever the subtype, the message body is posted to chat afterwards.
        if (TextUtils.equals("dayrankfirst", generalAnimationMessage.subtype)) {
            showAnimation(generalAnimationMessage);
        } else if (TextUtils.equals("sendhotrankcard", generalAnimationMessage.subtype)) {
            floatLayer.showHotCard(generalAnimationMessage);
        } else if (TextUtils.equals("joinfansgroup", generalAnimationMessage.subtype)) {
            String anchorHeadPhoto = null;
            if (getSessionInfo() != null && getSessionInfo().getAnchorinfo() != null) {
                anchorHeadPhoto = getSessionInfo().getAnchorinfo().getHeadPhoto();
            }
            if (levelNotifyController != null) {
                levelNotifyController.showJoinFansAnimation(generalAnimationMessage.headphoto, anchorHeadPhoto, generalAnimationMessage.nickname, generalAnimationMessage.msgbody);
            }
            popularValue += generalAnimationMessage.incrpopular;
            updatePopularValue(popularValue, null);
        } else if (TextUtils.equals("renewalfansgroup", generalAnimationMessage.subtype)) {
            popularValue += generalAnimationMessage.incrpopular;
            updatePopularValue(popularValue, null);
        }

        if (chatController != null) {
            chatController.postMessage(buildAnimationMessage(generalAnimationMessage));
        }
    }

    @Override
    public void onLotterySmallAward(LotterySmallAwardMsg smallAwardMsg) {
        // The lottery animation and chat line appear only when the winner is the current user.
        if (EmptyUtils.isNotNull(smallAwardMsg) && smallAwardMsg.userid == UserSession.getUserInfo()
            .getUserId()) {
            levelNotifyController.showLotteryAnimation(smallAwardMsg.headphoto, smallAwardMsg.nickname, smallAwardMsg.level, smallAwardMsg.coins);
            if (chatController != null) {
                String msgString = getString(R.string.el_lottery_small_award_msg_chat, smallAwardMsg.nickname, smallAwardMsg.level,
                    smallAwardMsg.coins);
                chatController.postMessage(buildSystemMessage(msgString));
            }
        }
    }

    @Override
    public void onUsePkPunishProp(UsePKPunishPropMsg usePkPunishPropMsg) {
        if (EmptyUtils.isNotNull(usePkPunishPropMsg)) {
            LiveMessage liveMessage = new LiveMessage();
            liveMessage.setMsgbody(usePkPunishPropMsg.msgbody);
            liveMessage.setColor("#ff4c4c");
            liveMessage.setContentType(-2);
            chatController.postMessage(liveMessage);
        }
    }

    @Override
    public void onPkLevelup(PKLevelupMsg pkLevelupMsg) {
        // While the configured time is positive and still in the future, PK level-up messages are
        // suppressed entirely. For example, a value of 0 leaves the flag false, so the message is
        // shown.
        long enablepkranktime = GlobalConfigManager.getInstance().getServerConfig().enablepkranktime;
        boolean isEnablepkranktime = false;
        if (enablepkranktime > 0) {
            isEnablepkranktime = new Date(enablepkranktime).after(new Date(System.currentTimeMillis()));
        }
        if (EmptyUtils.isNotNull(pkLevelupMsg) && !isEnablepkranktime) {
            LiveMessage liveMessage = new LiveMessage();
            liveMessage.setMsgbody(String.format(getString(R.string.el_pk_level_up), pkLevelupMsg.nickname, pkLevelupMsg.pklevel.getTitle()));
            liveMessage.setColor("#ff4c4c");
            liveMessage.setContentType(-2);
            chatController.postMessage(liveMessage);
            if (levelNotifyController != null) {
                levelNotifyController.showPkLevelup(pkLevelupMsg);
            }

            if (pkController != null) {
                pkController.onPkLevelUp(pkLevelupMsg);
            }
        }
    }

    /**
     * Uses the sender's colour. buildSystemMessage below uses a fixed red. Both use content type
     * -2, as do the other system-style lines in this class.
     */
    private LiveMessage buildAnimationMessage(GeneralAnimationMessage message) {
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setMsgbody(message.msgbody);
        liveMessage.setColor(message.color);
        liveMessage.setContentType(-2);
        return liveMessage;
    }


    private LiveMessage buildSystemMessage(String msg) {
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setMsgbody(msg);
        liveMessage.setColor("#ff4c4c");
        liveMessage.setContentType(-2);
        return liveMessage;
    }

    private void showAngelBanner(String noticeContent) {
        if (levelNotifyController != null) {
            levelNotifyController.showNobleNotice(noticeContent);
        }
    }

    private void showAnimation(GeneralAnimationMessage angelBanner) {
        if (levelNotifyController != null) {
            levelNotifyController.showDayRankFirst(angelBanner);
        }
    }

    public void addPkMessage(String msgBody) {
        if (chatController != null) {
            chatController.showSystemMessage(msgBody);
        }
    }

    /**
     * Both PK subscribers run on the main thread through EventBus, and only while registered
     * between initData and onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPKEvent(PKEvent event) {
        if (event != null) {
            addPkMessage(event.content);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPKProfileSheetEvent(PKProfileSheetEvent event) {
        // An anchor id of 0 is ignored. Any other id opens that user's card.
        if (event != null && event.mAnchorId != 0) {
            showChatError(event.mAnchorId);
        }
    }

    public void showRedPacket(RedPacketMsg msg, RedPacketPopup.SessionProvider sessionProvider) {
        // One popup is created and reused, and messages are queued into it. The session provider
        // is replaced on each call and reads the session when asked, not when queued.
        if (redPacketView == null) {
            redPacketView = new RedPacketPopup(liveActivity, viewerLayerView);
        }
        redPacketView.setSessionProvider(sessionProvider);
        redPacketView.enqueue(msg);
    }

    @Override
    public void onRedPacket(RedPacketMsg msg) {
        // Only "send" red packets open the popup. Every red packet message, whatever its subtype,
        // goes to chat.
        if (msg.subtype.equals("send")) {
            showRedPacket(msg, new RedPacketPopup.SessionProvider() {
                @Override
                public SessionInfo getSession() {
                    return getSessionInfo();
                }
            });
        }
        addRedPacketMessage(msg);
    }

    public void addRedPacketMessage(RedPacketMsg msg) {
        if (chatController != null) {
            chatController.onRedPacket(msg);
        }
    }

    private void showNoticeDialog() {
        // Reached through handler code 4. The controller is created once and then reused for the
        // current anchor.
        if (noticeDialogController == null) {
            noticeDialogController = new PayDialogController(this);
        }
        noticeDialogController.show(getAnchorId());
    }

    public void scheduleNotice(int hostType) {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        // Only host type 0 for a logged-in user schedules the dialog, and only while it is neither
        // hidden today nor over the daily limit. It appears 20 s (20 * 1000 ms) later through
        // handler code 4.
        if (hostType == 0) {// 防止多次重复
            if (PayDialogController.isHiddenToday() || PayDialogController.reachedDailyLimit()) {
                return;
            }
            handler.sendEmptyMessageDelayed(4, 20 * 1000);
        }
    }

    protected void updateSpeakers(final List<Integer> speakerList) {
        if (beckoningController != null && !EmptyUtils.isEmpty(speakerList)) {
            // Null or empty lists are skipped; the refresh itself is posted through
            // SerializableUtils.post.
            SerializableUtils.post(() -> beckoningController.refreshMuteAnimation(speakerList));
        }
    }

    protected void initDebugView(boolean show) {
        if (!show) {
            return;
        }
        // The debug list stub is inflated once. If the stub is missing, debugAdapter stays null
        // and onLog only writes to the logger.
        if (debugInfoList == null) {
            ViewStub vs = layerRootView.findViewById(R.id.live_debug_info_list);
            if (vs != null) {
                View inflate = vs.inflate();
                debugInfoList = inflate.findViewById(R.id.room_debug_info_list);
                debugInfoList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                debugAdapter = new DebugInfoAdapter();
                debugInfoList.setAdapter(debugAdapter);
            }
        }
    }

    /**
     * Each line is prefixed with the current time. The list is appended and handed to the adapter
     * inside the runnable passed to SerializableUtils.post.
     */
    public void onLog(String msgString) {
        String time = TimeUtils.millis2String(System.currentTimeMillis());
        String msg = time + " " + msgString;
        Logger.logDebug("DebugInfoTag", msg);
        if (debugAdapter != null) {
            SerializableUtils.post(() -> {
                debugInfos.add(msg);
                debugAdapter.setMessages(debugInfos);
            });
        }
    }

    protected void showDebugToast(String msgString) {
        if (AppUtils.isAppDebug()) {
            ToastUtil.showLongToast(msgString);
        }
    }

    protected void showDebugInfo(String msgString) {
        // Release builds still show the loading dialog, but with empty text.
        if (AppUtils.isAppDebug()) {
            showLoadingDialogOnUiThread(msgString);
        } else {
            showLoadingDialogOnUiThread("");
        }
    }

    /**
     * Each known ICE state is written as one debug line, and unlisted states are skipped.
     */
    public void onIceStateChanged(PeerConnection.IceConnectionState state) {
        if (state == PeerConnection.IceConnectionState.NEW) {
            onLog("onIceConnectionChange:NEW");
        } else if (state == PeerConnection.IceConnectionState.CHECKING) {
            onLog("onIceConnectionChange:CHECKING");
        } else if (state == PeerConnection.IceConnectionState.CONNECTED) {
            onLog("onIceConnectionChange:CONNECTED");
        } else if (state == PeerConnection.IceConnectionState.COMPLETED) {
            onLog("onIceConnectionChange:COMPLETED");
        } else if (state == PeerConnection.IceConnectionState.FAILED) {
            onLog("onIceConnectionChange:FAILED");
        } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
            onLog("onIceConnectionChange:DISCONNECTED");
        } else if (state == PeerConnection.IceConnectionState.CLOSED) {
            onLog("onIceConnectionChange:CLOSED");
        }
    }

    @Override
    public void onTreasureBox(TreasureBoxMessage message) {
        if (chatController != null) {
            LiveMessage liveMessage = new LiveMessage();
            liveMessage.setMsgbody(message.msgbody);
            liveMessage.setColor(message.color);
            liveMessage.setContentType(-2);
            chatController.postMessage(liveMessage);
        }
    }

    /**
     * Cocos work is queued on the overlay's GL thread. It is dropped when no overlay exists.
     */
    @Override
    public void runOnGLThread(Runnable runnable) {
        if (floatLayer != null) {
            floatLayer.queueGlEvent(runnable);
        }
    }

    /**
     * Hides the follow button and runs cancelTasks, but only when the button is bound. Any dialog
     * is dismissed either way.
     */
    public void resetFollowState() {
        if (followText != null) {
            followText.setVisibility(View.GONE);
            cancelTasks();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Subclasses return 1 to turn on message syncing in onDestroyView and the matching flag on the
     * user card.
     */
    public int getLiveType() {
        return 0;
    }

    protected void requestSubtitle() {
        // Mic viewer fragments never request a subtitle.
        if (this instanceof LiveMicViewerFragment) {
            return;
        }
        if (!subtitleSent || getSessionInfo() == null || !CommonUtil.isNotEmpty(getSessionInfo().getSubtitle())) {
            return;
        }
        subtitleSent = false;
        // Code 2 carries the anchor id in arg1. After 1000 ms the handler checks it against the
        // current anchor, so a request made for an earlier anchor is dropped.
        Message message = handler.obtainMessage();
        message.what = 2;
        message.arg1 = getSessionInfo().getAnchorid();
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * Without a threadMode, EventBus calls this on the posting thread.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if ("hasNoReceivedViewerTaskAward".equals(event.getEvent())) {
            loadEntryPoints();
        }
    }

    protected void loadEntryPoints() {
        // getSessionInfo is dereferenced without a check. The request is bound to the activity's
        // lifecycle. An empty result leaves the banner unchanged, the first non-empty result
        // builds the banner controller, and later results update it, each followed by the
        // onEntryPointsLoaded hook.
        ApiClient.getInstance().getLiveApiService().getEntryPoints(getSessionInfo().getAnchorid()).compose(RxTransformers.bindToLifecycle(liveActivity)).subscribe(new ApiObserver<ArrayList<EntryPoint>>() {
            @Override
            protected void onSuccess(ArrayList<EntryPoint> data) {
                if (EmptyUtils.isEmpty(data)) {
                    return;
                }
                if (entryPointView == null) {
                    entryPointView = new EntryPointBannerController(liveActivity, entryPointContainer);
                    entryPointView.setEntries(data);
                } else {
                    entryPointView.updateEntries(data);
                }
                onEntryPointsLoaded();
            }
        });
    }

    protected void onEntryPointsLoaded() {
    }

    private void updateSubtitle() {
        if (getSessionInfo() == null) {
            return;
        }
        if (floatLayer != null) {
            floatLayer.showLiveTitle(getSessionInfo().getSubtitle(), "");
        }
    }


    protected void onFollowButtonShown() {

    }

    /**
     * Reached 500 ms after a showtype 27 gift through handler code 20. An open user card is closed
     * so that it does not cover the banner.
     */
    private void showGiftBanner(final EasyLiveMessageGift giftBanerData) {
        if (!ActivityUtils.isActivityValid(getActivity())) {
            return;
        }
        if (userCardDialog != null && userCardDialog.isShowing()) {
            userCardDialog.dismiss();
        }
        if (levelNotifyController != null) {
            levelNotifyController.showAngelAnimation(giftBanerData.getAngellevel(), giftBanerData.getGiftname(),
                giftBanerData.getSenderHeadPhoto(), giftBanerData.getSenderName(), giftBanerData.getAnchorheadphoto(), giftBanerData.getAnchornickname());
        }
    }

    public void refreshAnchorInfo() {
        if (getSessionInfo() == null || getSessionInfo().getAnchorinfo() == null) {
            return;
        }

        String anchorAvatarUrl = getSessionInfo().getAnchorinfo().getHeadPhoto();
        if (!TextUtils.isEmpty(anchorAvatarUrl)) {
            ImageManager.loadImage(liveActivity, anchorAvatarView, anchorAvatarUrl, ImageManager.ImageType.TINY);
        }
        updateAnchorName();
        // VIP anchors get a "V" prefix, so show id 12345 becomes "V12345". setWatermarkText hides
        // the watermark for an empty id or "0", but a VIP with id 0 produces "V0", which is shown.
        setWatermarkText((getSessionInfo().getAnchorinfo().isVipUser() ? "V" : "") + getSessionInfo().getAnchorinfo().getUserShowId());

        // 视频连麦中不显示关注
        if (!liveActivity.isFollowed() && !UserSession.isCurrentUser(getSessionInfo().getAnchorid())
                && !LiveMicManager.getInstance().isMicSession()) {
            // The follow button appears only when the anchor is not yet followed, is not the
            // current user, and no mic session is active. Otherwise resetFollowState hides it.
            followText.setVisibility(View.VISIBLE);
            onFollowButtonShown();
        } else {
            resetFollowState();
        }
        if (getSessionInfo() != null) {
            // Popularity is reset to the session's value, which replaces any increments counted so
            // far.
            popularValue = getSessionInfo().getCurLivePopularVal();
            updatePopularValue(popularValue, null);
        }
        if (shareButton != null) {
            shareButton.setVisibility(isShareEnabled() ? View.VISIBLE : View.GONE);
        }
        boolean enableFollow = getSessionInfo().isSupportMix();
        onFollowStateChanged(enableFollow);
        if (getSessionInfo().getHotrankinfo() != null) {
            updateHotRank(getSessionInfo().getHotrankinfo().msg);
        } else {
            hotRankLayout.setVisibility(View.GONE);
        }
        if (getSessionInfo() != null) {
            updateAngleNumber(getSessionInfo().getAnchorangelnum());
        }
        updateNobleNumber();
        updateChatLayoutSize();
        // Entry points are fetched again on every refresh.
        loadEntryPoints();
    }

    protected void onFollowStateChanged(boolean enableFollow) {
    }

    protected boolean isShareEnabled() {
        // Sharing needs the share-video config with recording enabled and API level 21 or higher.
        return GlobalConfigManager.getInstance().getServerConfig().getSharevideo() != null && GlobalConfigManager.getInstance().getServerConfig().getSharevideo()
            .isEnabledRecord() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void setWatermarkText(String watermark) {
        if (CommonUtil.isEmpty(watermark) || "0".equals(watermark)) {
            watermarkText.setVisibility(View.GONE);
        } else {
            watermarkText.setVisibility(View.VISIBLE);
            watermarkText.setText(getString(R.string.mars_id_other, watermark));
        }
    }

    protected void updateAnchorName() {
        if (getSessionInfo() != null && getSessionInfo().getAnchorinfo() != null) {
            anchorNameText.setText(getSessionInfo().getAnchorinfo().getNickName());
        }
    }

    public void updatePopularValue(long popularValue, EasyLiveMessageGift messageGift) {
        // The field is stored as well as shown, so callers that pass a new total keep later
        // increments starting from it.
        this.popularValue = popularValue;
        if (popularValueText != null) {
            popularValueText.setText(String.valueOf(popularValue));
        }
    }

    protected SessionInfo getSessionInfo() {
        // Returns null once onDetach has cleared the activity. Most callers check for null first.
        return liveActivity != null ? liveActivity.getSessionInfo() : null;
    }

    protected void showAnchorProfile() {
        if (getSessionInfo() == null) {
            return;
        }
        showChatError(getSessionInfo().getAnchorid());
    }

    protected void initToyView() {
        if (!ActivityUtils.isActivityValid(liveActivity)) {
            return;
        }
        if (getSessionInfo() == null) {
            return;
        }
        if (toyController == null) {
            ViewStub vs = layerRootView.findViewById(R.id.el_toy_sticker_viewstub);
            if (vs != null) {
                View root = vs.inflate();
                viewerSticker = root.findViewById(R.id.live_room_stackview_viewer);
                adminSticker = root.findViewById(R.id.live_room_stackview_admin);
            }
            toyController = new StickerController(liveActivity, getSessionInfo().getSessionid(), getAnchorId(), viewerSticker, adminSticker);
        }
        toyController.show();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the activity is finishing. The avatar and popularity taps ask
        // for login first, and the angel and noble panels open with type 1 and 0.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (view == closeIcon) {
            finish();
        } else if (view == anchorAvatarView) {
            if (!UserSession.isLoggedIn()) {
                EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
                return;
            }
            StatsUtils.onEventWithLabel(getActivity(), "个人资料主播头像", getUmengEventName());
            showAnchorProfile();
        } else if (view == followText) {
            followAnchor();
            StatsUtils.onEventWithLabel(getActivity(), "关注用户直播顶端", getUmengEventName());
        } else if (view == popularLayout) {
            if (!UserSession.isLoggedIn()) {
                EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
                return;
            }
            showRankEntry();
        } else if (view == relationshipNameText) {
            showRelationship();
        } else if (view == angleLayout) {
            showAngelNoble(getSessionInfo().getAnchorid(), 1);
        } else if (view == nobleLayout) {
            showAngelNoble(getSessionInfo().getAnchorid(), 0);
        }
    }

    protected abstract void showRelationship();

    public void followAnchor() {
        if (!UserSession.isLoggedIn()) {
            EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
            return;
        }
        if (getSessionInfo() != null) {
            ApiClient.getInstance().getUserApi()
                .followUserInSession(this, getSessionInfo().getAnchorid(), getSessionInfo().getSessionid(), new ApiResponseListener<String>() {
                    @Override
                    public void handleResult(String content, VolleyError error) {
                        // Success is applied only when there is no error and the activity, follow
                        // button and session still exist, because the response can arrive after
                        // teardown.
                        if (error == null && liveActivity != null && followText != null && getSessionInfo() != null) {
                            onFollowSuccess();
                        }
                    }
                }.enableErrorToast());
        }
    }

    public void onFollowSuccess() {
        ToastUtil.showShortToast("关注成功！");
        liveActivity.setFollowed(true);
        resetFollowState();
        // The 1 passed here matches onFollowChanged. Unfollow and unblock send 0, and blacklisting
        // sends 4.
        LocalBroadcastUtils.sendFollowChange(getSessionInfo().getAnchorid(), 1);
    }

    public void showRankEntry() {
        if (getSessionInfo() != null) {
            // Logs whether the rank entry was opened by the anchor or by a viewer, then shows the
            // popularity sheet for the current anchor.
            StatsUtils.onEventWithLabel(getActivity(), "贡献榜入口", UserSession.isCurrentUser(getSessionInfo().getAnchorid()) ? "直播页_自己" : "直播页_他人");
            PopularGiftManager.getInstance().showPopular(getAnchorId(), getChildFragmentManager());
        }
    }

    @Override
    public LiveBaseActivity getLiveActivity() {
        return liveActivity;
    }

    @Override
    public boolean isLiveVisible() {
        // The local atBottom hides the field. It is true when the last visible row is the last
        // item (30 items with row 29 visible gives true), and otherwise the scroll listener's
        // value is used.
        boolean atBottom = false;
        if (chatList != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) chatList.getLayoutManager();
            int bottomPos = chatList.getAdapter().getItemCount() - 1;
            // 最后一个可见Item的索引
            int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            atBottom = (bottomPos - lastVisiblePosition) == 0;
        }
        return atBottom ? true : this.atBottom;
    }

    @Override
    public void onMessagesUpdated() {
        // Jumps to the newest chat row after an update.
        if (chatList != null && chatList.getAdapter() != null) {
            chatList.scrollToPosition(chatList.getAdapter().getItemCount() - 1);
        }
    }

    @Override
    public void showDialog(String title, String msg) {
    }

    @Override
    public void showChatError(int userId) {
        // Opens a user card. clickMyself is true when the id equals the anchor. The admin flag
        // comes from the chat controller, which must exist.
        boolean clickMyself = userId == getAnchorId();
        showUserCard(userId, getAnchorId(), chatController.isAdmin(String.valueOf(userId)), clickMyself);
    }

    protected int getAnchorId() {
        return getSessionInfo() != null ? getSessionInfo().getAnchorid() : 0;
    }

    @Override
    public void sendMessage(String msg) {
        onMessageInput(msg);
    }

    @Override
    public void onItemAction(View view, MCUser mcUser, List<MCUser> mUserList) {

    }

    protected void onMessageInput(String msg) {

    }

    /**
     * A new dialog is built on every call and replaces the field. Its viewer role is 1 for the
     * anchor, 2 for an admin and 3 for anyone else.
     */
    private void showUserCard(final int userId, final int anchorId, boolean isAdmin, final boolean clickMyself) {
        if (getSessionInfo() == null) {
            return;
        }
        userCardDialog = new UserCardDialog(liveActivity, anchorId, isAdmin, clickMyself, getLiveType() == 1, new UserCardDialog.ProfileCardListener() {
            @Override
            public void onAt(SimpleUserInfo userInfo) {
                userCardDialog.dismiss();
                onMessageInput(userInfo.getNickName());
            }

            @Override
            public void onAdminChange(UserCardDialog userCard, SimpleUserInfo userInfo) {
                if (getSessionInfo() == null) {
                    return;
                }
                // Toggles based on the current admin state. The card's privilege flag changes only
                // after the server succeeds, and errors are shown as toasts.
                if (chatController.isAdmin(String.valueOf(userInfo.getUserId()))) {
                    ApiClient.getInstance().getUserApi().cancelAdmin(this, userInfo.getUserId(), getSessionInfo().getSessionid(), new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String content, VolleyError error) {
                            if (error != null) {
                                ToastUtil.showShortToast(error.getMessage());
                            } else {
                                ToastUtil.showShortToast(R.string.admin_cancel_succ);
                                userCard.setPrivileged(false);
                            }
                        }
                    });
                } else {
                    ApiClient.getInstance().getUserApi().setAdmin(this, userInfo.getUserId(), getSessionInfo().getSessionid(), new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String content, VolleyError error) {
                            if (error != null) {
                                ToastUtil.showShortToast(error.getMessage());
                            } else {
                                ToastUtil.showShortToast(R.string.admin_add_succ);
                                userCard.setPrivileged(true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFollow(UserCardDialog userCard, final SimpleUserInfo userInfo) {
                if (userInfo == null || liveActivity == null) {
                    return;
                }
                StatsUtils.onEventWithLabel(getActivity(), "关注用户个人卡片", buildFollowLabel(userInfo.getIsfollow() != 1));
                // The analytics label records the intended direction. Following the anchor also
                // updates the header follow state, while other users only change the card and the
                // broadcast.
                if (userInfo.getIsfollow() != 1) {
                    ApiClient.getInstance().getUserApi().followUserInSession(this, userInfo.getUserId(), getSessionInfo().getSessionid(), new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String content, VolleyError error) {
                            if (error == null && liveActivity != null) {
                                ToastUtil.showShortToast("关注成功！");

                                userCard.setFollowed(true);
                                // 主播也会在用户列表中
                                if (userInfo.getUserId() == getAnchorId()) {
                                    liveActivity.setFollowed(true);
                                    resetFollowState();
                                }
                                onFollowChanged(userInfo.getUserId());
                            }
                        }
                    }.enableErrorToast());
                } else {
                    ApiClient.getInstance().getUserApi().cancelFollow(this, userInfo.getUserId() + "", new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String content, VolleyError error) {
                            if (error == null && liveActivity != null) {
                                userCard.setFollowed(false);

                                if (userInfo.getUserId() == getAnchorId()) {
                                    liveActivity.setFollowed(false);
                                }
                                LocalBroadcastUtils.sendFollowChange(userInfo.getUserId(), 0);
                            }
                        }
                    }.enableErrorToast());
                }
            }

            @Override
            public void onReport(SimpleUserInfo userInfo) {
                if (getSessionInfo() == null) {
                    return;
                }
                // 举报
                new ReportDialog(liveActivity, userInfo.getUserId(), getSessionInfo().getSessionid()).showReportOptions();
            }

            @Override
            public void onBlacklistChange(boolean add, final UserCardDialog userCard, final SimpleUserInfo userInfo) {
                // When add is true, the request removes the user from the blacklist and clears the
                // card's flag. Otherwise it adds the user, clears the follow state, and, when the
                // current user is the anchor, kicks the user over the WebSocket.
                if (add) {
                    ApiClient.getInstance().getUserApi().removeFromBlacklist(this, userInfo.getUserId(), new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String content, VolleyError error) {
                            if (error == null) {
                                ToastUtil.showLongToast("解除拉黑成功");
                                userCard.setBlacklisted(false);
                                LocalBroadcastUtils.sendFollowChange(userInfo.getUserId(), 0);
                            }
                        }
                    });
                } else {
                    ApiClient.getInstance().getUserApi().addToBlacklist(this, userInfo.getUserId(), new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String content, VolleyError error) {
                            if (error == null) {
                                ToastUtil.showLongToast("拉黑成功");
                                userCard.setBlacklisted(true);
                                userCard.setFollowed(false);
                                LocalBroadcastUtils.sendFollowChange(userInfo.getUserId(), 4);
                                if (getSessionInfo() != null && UserSession.isCurrentUser(getSessionInfo().getAnchorid())) {
                                    // 踢出用户
                                    WebSocketMessageController.getInstance().kickUser(userInfo.getUserId());
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onMute(UserCardDialog userCard, SimpleUserInfo userInfo) {
                StatsUtils.onEvent(getContext(), "禁言");
                // Muting sends the user id to the WebSocket controller's disableMsg.
                sendWebSocketMessage(userInfo.getUserId() + "");
            }
        });
        // The card is compact while a PK is running.
        userCardDialog.setCompact(pkController != null && pkController.isStarted());
        if (UserSession.isCurrentUser(getAnchorId())) {
            userCardDialog.showProfile(userId, 1);
        } else if (chatController.isAdmin(String.valueOf(UserSession.getUserInfo().getUserId()))) {
            userCardDialog.showProfile(userId, 2);
        } else {
            userCardDialog.showProfile(userId, 3);
        }
    }

    /**
     * Overrides must call super so that the follow broadcast is still sent.
     */
    @CallSuper
    protected void onFollowChanged(int userId) {
        LocalBroadcastUtils.sendFollowChange(userId, 1);
    }

    protected void shareLive() {
        if (getActivity() == null || getSessionInfo() == null) {
            return;
        }
        // The page type is 1 when the anchor shares their own room and 2 otherwise. The loading
        // dialog shown here is hidden on every response, including failures.
        int pageType = UserSession.isCurrentUser(getSessionInfo().getAnchorid()) ? 1 : 2;
        showLoadingDialog();
        ApiClient.getInstance().getShareApi().requestShareWithRoom(this, pageType, getSessionInfo().getSessionid(), getSessionInfo().getAnchorid(), getLiveType(), new ApiResponseListener<ShareWord>() {

            @Override
            public void handleResult(ShareWord content, VolleyError error) {
                if (error == null && content != null && getSessionInfo() != null) {
                    Bundle param = new Bundle();
                    param.putString("umeng_event", getShareEventName());
                    param.putString("title", content.title);
                    param.putString("targetUrl", content.url);
                    param.putString("summary", content.desc);
                    param.putString("easyliveextradata", new ElExtraData(content.cbItemIcon).toJson());
                    param.putString("tortavio_target_url", content.url2);
                    param.putString("tortavio_content", content.desc);
                    param.putString("imageUrl", ImageManager.toTypedUrl(getSessionInfo().getAnchorinfo().getHeadPhoto(), ImageManager.ImageType.TINY));

                    Bundle tag = new Bundle();
                    tag.putInt("sessionid", getSessionInfo().getSessionid());
                    // Tag type "0" marks live mode and "1" any other mode. The else branch falls
                    // back to "0".
                    if (getSessionInfo() != null) {
                        tag.putString("type", getSessionInfo().isLiveMode() ? "0" : "1");
                    } else {
                        tag.putString("type", "0");
                    }
                    tag.putInt("anchorid", getSessionInfo().getAnchorid());
                    param.putBundle("tag", tag);
                    EasyLiveManager.getInstance().share(getActivity(), param, new ResultCallback<HXShareType>() {
                        @Override
                        public void onSuccess(HXShareType hxShareType) {
                            onShareSuccess();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                        }
                    });
                }
                hideLoadingDialog();
            }
        });
    }

    public void requestAudienceList(int direction, int endIndex) {
        // Asks the server for an audience page in the given direction from endIndex. The reply
        // returns through onAudienceList.
        WebSocketMessageController.getInstance().sendListRequest("getaudiencelist", direction, endIndex);
    }


    protected void sendWebSocketMessage(String userId) {
        WebSocketMessageController.getInstance().disableMsg(userId);
    }

    protected void onShareSuccess() {
        WebSocketMessageController.getInstance().sendShare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(TAG, " onDestroyView()");
        if (chatController != null) {
            // Only type 1 rooms whose activity is not finishing hand their chat history to
            // LiveMicManager before the controller is finished. The controller is nulled so that
            // initData builds a new one.
            if (getLiveType() == 1) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    syncMessages(chatController.getMessages());
                }
            }
            chatController.onFinish();
            chatController = null;
        }
        if (callback != null) {
            callback.onPause();
        }
        cancelTasks();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (mp4GiftPlayer != null) {
            mp4GiftPlayer.release();
        }
        // Ends the EventBus registration made in initData.
        EventBus.getDefault().unregister(this);
    }

    protected void syncMessages(LinkedList<LiveMessage> messages) {
        // The type check is repeated here, so subclass callers cannot sync messages for other room
        // types.
        if (getLiveType() == 1) {
            LiveMicManager.getInstance().setMessages(messages);
        }
    }

    /**
     * 录屏
     */
    protected void startScreenRecord() {
        // The bottom controls are hidden while the record dialog is open and restored by its
        // dismiss listener. The recorder and its listeners are created once, and the dialog is
        // shown on every call.
        operationLayerView.setVisibility(View.INVISIBLE);
        if (screenRecorder == null) {
            screenRecorder = new LiveScreenRecordManager(liveActivity, GlobalConfigManager
                .getInstance()
                .getServerConfig()
                .getSharevideo());
            screenRecorder.setSessionInfo(getSessionInfo());
            screenRecorder.setDismissListener(() -> operationLayerView.setVisibility(View.VISIBLE));
            screenRecorder.setStateListener(screenRecordCallback);
        }
        screenRecorder.showRecordDialog();
    }

    /**
     * Appends a follow or unfollow suffix to the subclass's event name.
     */
    private String buildFollowLabel(boolean isFollow) {
        String action = isFollow ? "_关注" : "_取消关注";
        return getUmengEventName() + action;
    }

    public abstract String getUmengEventName();

    public abstract String getShareEventName();

    /**
     * Hook run by handler code 1. onDelayedAction and onDelayedShow below are run by codes 3 and
     * 201.
     */
    protected void onDelayedStart() {
    }

    protected void onDelayedAction() {
    }

    protected void onDelayedShow() {
    }

    protected void onToggleLayer(boolean enabled) {
    }

    /**
     * Holds the fragment only through a WeakReference, so pending messages do not keep it alive.
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * fragment.
     */
    public static class MessageHandler extends Handler {
        protected WeakReference<IntermediaryFloatLayerFragment> fragmentRef;

        private MessageHandler(IntermediaryFloatLayerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            if (fragmentRef == null) {
                return;
            }
            IntermediaryFloatLayerFragment fragment = fragmentRef.get();
            // Messages are dropped once the fragment has been collected or its activity is gone or
            // finishing.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            switch (message.what) {
                case 1:
                    fragment.onDelayedStart();
                    break;
                case 2:
                    // The subtitle is shown only if the anchor is still the one the request was
                    // made for.
                    if (fragment.getSessionInfo().getAnchorid() == message.arg1) {
                        fragment.updateSubtitle();
                    }
                    break;
                case 3:
                    fragment.onDelayedAction();
                    break;
                case 4:
                    fragment.showNoticeDialog();
                    break;
                case 20:
                    fragment.showGiftBanner((EasyLiveMessageGift) message.obj);
                    break;
                // Re-enables message receiving. Code 131 replays a gift list in simple form, and
                // code 202 cancels pending tasks.
                case 111:
                    fragment.canReceiveMessage = true;
                    break;
                case 131:
                    fragment.onActiveSpeakersChanged((List<EasyLiveMessageGift>) message.obj);
                    break;
                case 201:
                    fragment.onDelayedShow();
                    break;
                case 202:
                    fragment.cancelTasks();
                    break;
                default:
                    break;
            }
        }
    }
}
