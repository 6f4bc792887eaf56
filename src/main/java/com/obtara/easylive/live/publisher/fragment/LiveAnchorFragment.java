/*
 * Runs the anchor side of a live room: it pushes the anchor's picture and sound to viewers and
 * handles a guest who is linked in. It gets its PublishStudio from the host activity, shows a
 * countdown on a fresh start, and starts publishing when the countdown ends; onPublishSuccess then
 * connects the web socket and enables the close button. When a guest's connection is accepted, the
 * server's channel info picks the route: platform 2 joins an Agora channel through AgoraPublisher,
 * and platform 1 goes to the onChannelInfo hook. Foreground and background callbacks pause or
 * resume that link, and LiveAnchorHandler runs the delayed work, such as the six-minute guard and
 * the one-second publish restart.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.google.gson.Gson;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.adapter.AnchorOptionAdapter;
import com.obtara.easylive.live.agora.engine.AgoraEngine;
import com.obtara.easylive.live.agora.engine.AgoraPublisher;
import com.obtara.easylive.live.agora.listener.ConnectionListener;
import com.obtara.easylive.live.beckon.BeckonDialog;
import com.obtara.easylive.live.callback.LiveRoomCallback;
import com.obtara.easylive.live.controller.PopularGiftManager;
import com.obtara.easylive.live.controller.WebSocketManager;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.livemsg.LiveMessageListener;
import com.obtara.easylive.live.livemsg.PkMessageListener;
import com.obtara.easylive.live.livemsg.RequestAndRedPacketListener;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.publisher.activity.PublishComponentProvider;
import com.obtara.easylive.live.publisher.component.LiveFragmentNavigator;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.live.publisher.component.countdown.CountDownComponent;
import com.obtara.easylive.live.publisher.component.countdown.DefaultCountDownComponent;
import com.obtara.easylive.live.publisher.component.viewcomponent.MiniPlayerLayout;
import com.obtara.easylive.live.publisher.relationship.RelationshipSheet;
import com.obtara.easylive.live.publisher.view.AdminListDialog;
import com.obtara.easylive.live.publisher.view.AudioEffectSheet;
import com.obtara.easylive.live.publisher.view.CountDownView;
import com.obtara.easylive.live.receivers.HeadsetPlugReceiver;
import com.obtara.easylive.live.song.activitys.SongActivity;
import com.obtara.easylive.live.view.BadgeView;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.PunishMessage;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.model.live.ImageTextRenderer;
import com.obtara.easylive.model.live.LiveMenuItem;
import com.obtara.easylive.model.mc.ChannelInfo;
import com.obtara.easylive.model.mc.ChannelInfoResult;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.downloader.SongManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.UiThreadUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * 主播端，负责把麦上的上主播的 画面 和 声音，推给观众
 */
public abstract class LiveAnchorFragment extends IntermediaryFloatLayerFragment
        implements ActivityTracker.ForegroundListener, LiveRoomCallback , PublishStudio.LifecycleListener, HeadsetPlugReceiver.HeadsetListener {

    protected final String TAG = LiveAnchorFragment.class.getSimpleName();

    /**
     * 開播主体和控制器
     */
    protected PublishStudio     publisher;

    /**
     * Built when the field is initialised, so its Handler binds to the looper of the thread that
     * constructs the fragment. All its queued messages are removed in onDestroy.
     */
    protected LiveAnchorHandler anchorHandler = new LiveAnchorHandler(this);

    /**
     * 连接麦上的连麦用户
     */
    protected MCUser connectUser;

    /**
     * Non-null only between joinChannel and releaseAgora. stopLayer reads it to decide whether an
     * Agora guest link is live, so any code that sets it to null without calling releaseAgora
     * would leave the guard timer and the background flag behind.
     */
    protected AgoraPublisher agoraEngine            = null;
    /**
     * Set only by onBackground, and only when stopLayer was true; onForeground consumes it to
     * resume publishing, and releaseAgora clears it so a later foreground event does not touch an
     * engine that no longer exists.
     */
    private boolean agoraPausedInBackground         = false;
    /**
     * Saved by joinChannel and reused by reconnectChannel, which passes it back to configPublish
     * without asking the server for a new channel.
     */
    protected ChannelInfo channelInfo;          //链接的channel信息

    /**
     * 是否是第一次开播
     */
    protected boolean firstResume                   = true;

    /**
     * Starts true and is cleared when the record option is clicked; onLianmaiClosed needs it to be
     * true before it shows the record badge. Because it is private and nothing here sets it back,
     * the badge stays hidden for the rest of this fragment instance once recording has been
     * started.
     */
    private boolean recordAllowed                   = true;

    /**
     * Shown only when initData runs without saved state. While it is on screen, onCloseRequested
     * ignores close taps, and onDestroyView dismisses it.
     */
    private CountDownComponent countDownController  = new DefaultCountDownComponent();

    /**
     * 点歌台按钮
     */
    protected ImageView singBadgeView;
    /**
     * Opens the voice-filter panel through showVoiceFilter, which first logs a stats event and
     * closes the options dialog.
     */
    protected View.OnClickListener onSongClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showVoiceFilter();
        }
    };

    /**
     * Handed to the admin entry in buildOptionItems; showAdminManager opens a fresh admin list for
     * the current session.
     */
    protected View.OnClickListener  onAdminClickListener    = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAdminManager();
        }
    };

    /**
     * Builds a params map with isAnchor=true plus the session's anchor and session ids, serialises
     * it with Gson, URL-encodes it as UTF-8 and appends it to the server-configured fans_group
     * page with a fixed height of 497 before routing the URI.
     */
    protected View.OnClickListener  onFansGroupClickListener    = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The work runs inside the callable given to onConfigReady, so getServerConfig is read
            // from that callback rather than at click time.
            GlobalConfigManager.getInstance().onConfigReady(new Callable() {
                @Override
                public Object call() throws Exception {
                    Map<String, Object> params = new HashMap<>();
                    params.put("isAnchor", true);
                    params.put("anchorid", getSessionInfo().getAnchorid());
                    params.put("sessionid", getSessionInfo().getSessionid());

                    String url = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().fans_group + "&height=497&params=" + UrlEncodingHelper.encode(new Gson().toJson(params), "utf-8");
                    SchemeRouter.handleUri(getActivity(), url);
                    return null;
                }
            });

        }
    };

    /**
     * Logs a stats event, closes the options dialog and hides the loading dialog; it opens no
     * further screen.
     */
    protected View.OnClickListener  onPasterClickListener    = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatsUtils.onEventWithLabel(liveActivity, "直播_小道具", "主播");
            dismissOptions();
            hideLoadingDialog();
        }
    };

    /**
     * Routes the server-configured lucky_treasure page with a params map that holds only
     * isAnchor=true, serialised with Gson and appended after "&params=".
     */
    protected View.OnClickListener  onLotteryClickListener    = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GlobalConfigManager.getInstance().onConfigReady(new Callable() {
                @Override
                public Object call() throws Exception {
                    Map<String, Object> params = new HashMap<>();
                    params.put("isAnchor", true);
                    String paramsStr = new Gson().toJson(params);
                    SchemeRouter.handleUri(getActivity(), GlobalConfigManager.getInstance().getServerConfig().getWeexResource().lucky_treasure + "&params="+paramsStr);
                    return null;
                }
            });

        }
    };

    /**
     * Renderer for the seat-animation menu item. setText toggles showSeatEffects through
     * onStopped, and setSubtext keeps the subtitle TextView in carStatusText and writes the on/off
     * label through onConnectionLost, which needs carStatusText to be set first.
     */
    protected ImageTextRenderer   carListener = new ImageTextRenderer() {
        @Override
        public void setText(TextView image) {
            onStopped();
        }

        @Override
        public void setImage(ImageView image) {

        }

        @Override
        public void setSubtext(TextView subtx) {
            carStatusText = subtx;
            onConnectionLost();
        }
    };

    /**
     * Renderer for the beckon menu item: setText opens the fan-recall flow, and setImage keeps the
     * icon as carAnimView so updateCarAnimVisibility can show it while the beckon new icon is
     * visible.
     */
    protected ImageTextRenderer beckonListener  = new ImageTextRenderer() {
        @Override
        public void setText(TextView what) {
            showFansBackon();
        }

        @Override
        public void setSubtext(TextView tx) {

        }

        @Override
        public void setImage(ImageView ig) {
            carAnimView = ig;
            updateCarAnimVisibility();
        }
    };


    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * Counter sent with pause and resume messages. It starts at -1 and onBackground increments it
     * before sending, so the first pause carries 0; onForeground sends the current value without
     * incrementing, so the first pause/resume pair both carry 0 and the next pair both carry 1.
     */
    public AtomicInteger reconnectCount = new AtomicInteger(-1);

    /**
     * Forwards AgoraPublisher events to this fragment's overridable hooks, so subclasses react to
     * guests joining, leaving, volume and decoded video without handling the engine listener
     * themselves.
     */
    protected AgoraEngine.EngineListener agoraCallback = new AgoraEngine.EngineListener() {
        @Override
        public void onFirstLocalVideoFrame() {

        }

        @Override
        public void onFirstRemoteVideoFrame(int uid) {
            showNoticeDialog();
        }

        @Override
        public void onUserOffline(int uid) {
            LiveAnchorFragment.this.onUserOffline(uid);
        }

        @Override
        public void onError(int err) {
            onAgoraError(err);
        }

        @Override
        public void onJoinChannelSuccess() {
            // The global living flag is set before onAudioPublished runs, so the hook and every
            // later option click see AudioPublisherState.isLiving() as true.
            AudioPublisherState.startLiving();
            onAudioPublished();
        }

        @Override
        public void onUserJoined(int uid) {
            LiveAnchorFragment.this.onUserJoined(uid);
        }

        @Override
        public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            LiveAnchorFragment.this.onAudioVolume(speakers, totalVolume);
        }


        @Override
        public void onFirstRemoteVideoDecoded(int uid) {
            LiveAnchorFragment.this.onFirstRemoteVideoDecoded(uid);
        }
    };

    /**
     * 歌曲名显示层
     */
    protected MiniPlayerLayout    miniPlayer;
    protected ViewGroup             miniContainer;

    /**
     * 声音滤镜面板
     */
    protected AudioEffectSheet publisherDialog;

    /**
     * Shared by every button in the bottom bar. The living check comes first, so before the first
     * channel join reports success every button only shows an error toast.
     */
    private View.OnClickListener optionClickListener  = new View.OnClickListener() {
        @Override

        public void onClick(View v) {
            if (!AudioPublisherState.isLiving()) {
                ToastUtil.showLongToast(R.string.el_publish_opt_error);
                return;
            }
            int id = v.getId();
            // Needs READ_EXTERNAL_STORAGE under request code 18. When checkPermission returns true
            // the picker opens at once; otherwise onRequestPermissionsResult opens it when the
            // same code comes back granted.
            if (id == R.id.live_anchor_opt_sing) {
                StatsUtils.onEvent(getActivity(), "点歌台按钮");
                if (getActivity() == null) {
                    return;
                }
                if (((LiveBaseActivity) getActivity()).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        18)) {
                    openSongPicker();
                }
            } else if (id == R.id.live_anchor_opt_lianmai) {
                StatsUtils.onEventWithLabel(liveActivity, "直播_连麦", "主播");
                updateSubtitle();
            } else if (id == R.id.live_anchor_opt_record) {
                StatsUtils.onEventWithLabel(liveActivity, "直播_录制", "主播");
                if (recordBadgeView != null && recordBadgeView.getVisibility() == View.VISIBLE) {
                    StatsUtils.onEvent(getActivity(), "录制_红点");
                }
                startScreenRecord();
                recordAllowed = false;
                onLianmaiClosed();
            } else if (id == R.id.live_anchor_opt_more) {
                StatsUtils.onEvent(liveActivity, "直播_更多");
                showMoreOptions();
            } else if (id == R.id.live_anchor_opt_share) {
                // canReceiveMessage works as a tap guard: it is cleared before sharing, and a
                // message with what=111 is posted to the inherited handler after 500 ms. Taps that
                // arrive while the flag is false do nothing.
                if (canReceiveMessage) {
                    canReceiveMessage = false;
                    handler.sendEmptyMessageDelayed(111, 500L);
                    shareLive();
                }
            }
        }
    };

    /**
     * Built once by showMoreOptions and reused on every later open; only its height, dim amount
     * and dismiss listener are reapplied each time.
     */
    private Dialog optionDialog;

    protected BadgeView lianmaiBadge;
    protected ImageView lianmaiView;
    private ImageView carAnimView;
    private AnchorOptionAdapter optionAdapter;

    /**
     * Cleared and refilled by buildOptionItems each time the options dialog opens, then passed to
     * the adapter when the dialog is first built.
     */
    protected List<LiveMenuItem> optionItems  = new ArrayList<LiveMenuItem>();
    private BeckonDialog backonGuideView;
    private TextView carStatusText;
    private ImageView recordBadgeView;
    private ImageView moreBadgeView;
    private AdminListDialog adminView;

    protected HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();
    /**
     * Static, so it is shared by every anchor fragment. initData resets it to false, and a gift
     * with id 20001 sets it to true; onResume uses it to restore the sing badge.
     */
    public static boolean sessionStarted;
    /**
     * These three dispatchers are tried in this order by dispatch, and the first one that returns
     * true stops the chain.
     */
    private LiveMessageListener.LiveMessageDispatcher adminMessageHandler = new LiveMessageListener.LiveMessageDispatcher(this);
    private RequestAndRedPacketListener.RequestAndRedPacketDispatcher voiceMessageHandler = new RequestAndRedPacketListener.RequestAndRedPacketDispatcher(this);
    private PkMessageListener.PkMessageDispatcher  redPacketHandler = new PkMessageListener.PkMessageDispatcher(this);

    /**
     * publisher must be taken from the host activity before initController and
     * setLifecycleListener, since both call it directly. A fresh start shows the countdown and
     * disables the close button until publishing succeeds; a restored start reads the same bundle
     * keys that onSaveInstanceState writes.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        if( getActivity() instanceof PublishComponentProvider ){
            publisher = ((PublishComponentProvider)getActivity()).getComponent();
            publisher.setAgoraPublishing(false);
        }
        sessionStarted = false;
        initController();
        publisher.setLifecycleListener(this);
        if (savedInstanceState == null) {
            countDownController.show(this);
            countDownController.setFinishListener(new CountDownView.OnCountDownListener() {
                @Override
                public void onCountDownFinished() {
                    LiveAnchorFragment.this.onCountDownFinished();
                }
            });
            disableAnchorControls();
        } else {
            firstResume = savedInstanceState.getBoolean("isFirstResume");
            SessionInfo info = (SessionInfo) savedInstanceState.getSerializable("session");
            liveActivity.setSessionInfo(info);
            publisher.setSessionInfo(info);
            refreshAnchorInfo();
        }

        // Built only after publisher is known, because the effect sheet is bound to that studio
        // for the panel's whole life.
        publisherDialog = new AudioEffectSheet(getActivity(), publisher);

    }

    /**
     * Publishing starts here, and the result comes back through the
     * PublishStudio.LifecycleListener set in initData as onPublishSuccess, onPublishTimeout or
     * onPublishClosed. Subclasses must call super, or the stream never starts.
     */
    @CallSuper
    protected void onCountDownFinished() {
        publisher.startPublish();
    }

    /**
     * The relationship label switches to the anchor's own wording, and the record badge is
     * re-evaluated for the restored session.
     */
    @Override
    public void refreshAnchorInfo() {
        super.refreshAnchorInfo();
        relationshipNameText.setText(R.string.relationship_me);
        onLianmaiClosed();
    }

    /**
     * Request code 32 is the one openSongPicker passes to SongActivity, and the song arrives under
     * the "SongActivity.params1" extra. A picked song is used only while living; otherwise the
     * anchor sees a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 32 && data != null) {
                if (AudioPublisherState.isLiving()) {

                    Song song = (Song) data.getSerializableExtra("SongActivity.params1");
                    if (song != null) {
                        ensureMiniPlayer(song);
                    }
                } else {

                    ToastUtil.showLongToast(R.string.el_song_pick_error);
                }
            }
        }
    }

    /**
     * True only while an Agora publisher exists and reports that it is publishing. Most methods
     * use this as their test for "a guest link is active".
     */
    protected boolean stopLayer() {
        return agoraEngine != null && agoraEngine.isPublishing();
    }

    /**
     * Does nothing if the activity is no longer valid, and creates at most one MiniPlayerLayout.
     * The base method does not attach or bind the song; subclasses that call super do that.
     */
    @CallSuper
    protected void ensureMiniPlayer(Song song) {
        if (!ActivityUtils.isActivityValid(liveActivity)) {
            return;
        }
        if (miniPlayer == null) {
            miniPlayer = new MiniPlayerLayout(liveActivity);
        }
    }

    /**
     * Hands the current miniPlayer, which may still be null if ensureMiniPlayer has not run,
     * together with the song to the publisher.
     */
    protected void bindSong(Song song) {
        if (publisher != null) {
            publisher.onSongSelected(miniPlayer, song);
        }
    }


    /**
     * Reached through MSG_PLAY_SONG. Background music shows the local player; any other song, and
     * a null song, closes the mini player if it exists.
     */
    private void updateSongPlayer(Song song) {
        if (song != null && song.isBackgroundMusic()) {
            publisher.showLocalPlayer(miniPlayer);
        } else if (miniPlayer != null) {
            miniPlayer.close();
        }
    }


    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        relationshipNameText.setVisibility(View.VISIBLE);
        singBadgeView = (ImageView) view.findViewById(R.id.live_anchor_opt_sing_badgeview);
        lianmaiBadge = (BadgeView) view.findViewById(R.id.live_room_mai_badgeview);
        miniContainer = (ViewGroup) view.findViewById(R.id.mini_container);
        Logger.debug(TAG, " initview");
    }

    /**
     * Final, so subclasses hook in through startLayer instead. Nothing runs while screenRecording
     * is set. The first resume shows the cocos layer; later resumes ask the server to verify the
     * session and schedule a surface check only if publishing has not reached the living state.
     */
    @Override
    public final void onResume() {
        Logger.debug(TAG, " onResume");
        super.onResume();
        if (screenRecording) {
            return;
        }
        startLayer();
        if (firstResume) {
            floatLayer.showCocos();
            firstResume = false;
        } else {
            publisher.requestSessionVerify(new PublishStudio.CheckCallback() {
                @Override
                public void onVerified() {
                    if (!AudioPublisherState.isLiving()) {
                        publisher.scheduleSurfaceCheck();
                    }
                }
            });

        }
        // The sing badge follows the static sessionStarted flag, and the web socket is asked to
        // reconnect on every resume that gets this far.
        getFollowText(sessionStarted);
        WebSocketMessageController.getInstance().reconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns early while screenRecording is set, so stopScreenRecord runs only when that flag
        // is false.
        if (screenRecording) {
            return;
        }
        stopScreenRecord();
    }

    /**
     * Releases what initData set up for this view: the countdown, the publisher, any song download
     * and an open beckon dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(TAG, " onDestroyView");
        countDownController.dismiss();
        publisher.release();
        cancelSongDownload();
        if (backonGuideView != null) {
            backonGuideView.dismissDialog();
        }
    }

    /**
     * Reverses onBackground. If Agora was paused, publishing resumes and a resume message goes out
     * with the same counter value the pause used. A subclass-defined guest link gets its audio
     * back instead. If neither was paused, nothing happens here.
     */
    @Override
    public final void onForeground() {
        Logger.info(TAG, "onApplicationInForground");
        if (agoraPausedInBackground && agoraEngine != null) {
            agoraPausedInBackground = false;
            agoraEngine.setPublishing(true);
            WebSocketMessageController.getInstance().sendResume(reconnectCount.get());
            onRecordStop();
        } else if (isLianmaiActive()) {
            publisherController.setAudioEnabled(true);
            WebSocketMessageController.getInstance().sendResume(reconnectCount.get());
            onLianmaiStart();
        }
    }

    /**
     * Three exclusive cases, in order of priority. If Agora is publishing, it pauses, sends a
     * pause with the next counter value and then drops the web socket, so the pause message goes
     * out before the disconnect. A subclass guest link mutes audio and stops the ping but keeps
     * the socket. Otherwise the publisher itself pauses and disconnects.
     */
    @Override
    public final void onBackground() {
        Logger.info(TAG, "onApplicationInBackground");
        if (stopLayer()) {
            agoraEngine.setPublishing(false);
            agoraPausedInBackground = true;
            cancelSongDownload();
            WebSocketMessageController.getInstance().sendPause(reconnectCount.incrementAndGet());
            WebSocketMessageController.getInstance().disconnect();
            onRecordStart();
        } else if (isLianmaiActive()) {
            publisherController.setAudioEnabled(false);
            cancelSongDownload();
            WebSocketMessageController.getInstance().sendPause(reconnectCount.incrementAndGet());
            WebSocketManager.getInstance().stopPing();
            onLianmaiPause();
        } else {
            cancelSongDownload();
            if (publisher != null) {
                publisher.pauseAndDisconnect();
            }
        }
    }

    /**
     * Opens the live room's web socket with the publisher's URL and session ids. Enabling the
     * close button is posted through UiThreadUtils so the view change runs on the UI thread
     * whichever thread reports success.
     */
    @Override
    public void onPublishSuccess() {
        Logger.debug(TAG, " onPublishSuccess");
        onLog("主播推流成功");
        if (publisher != null && liveActivity != null) {
            SessionInfo info = publisher.getSessionInfo();
            liveActivity.connectWebSocket(publisher.getWsUrl(), info.getAnchorid(), info.getSessionid());
            UiThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    enableAnchorControls();
                }
            });
        }
    }

    /**
     * A timeout only logs and stops any song; the room stays open.
     */
    @Override
    public void onPublishTimeout() {
        onLog("推流超时");
        cancelSongDownload();
    }

    /**
     * Closing from the publisher side ends the room with no confirmation dialog.
     */
    @Override
    public void onPublishClosed() {
        finishLiveRoom();
    }

    /**
     * Writes the two keys that initData reads back when it restores this fragment.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirstResume", firstResume);
        outState.putSerializable("session", getSessionInfo());
    }

    // 点击关闭，提示退出当前频道
    @Override
    public final void onCloseRequested() {

        super.onCloseRequested();
        // While the countdown is showing, or a subclass reports that recording blocks closing, the
        // close request is ignored. Otherwise a confirmation dialog appears: confirm finishes the
        // room, and cancel has no listener, so it only closes the dialog.
        if (countDownController.isShowing() || isRecordingBlocked()) {
            return;
        }
        DialogUtils.showConfirmDialog(getActivity(), getExitConfirmText(), "",
                ResourceUtils.getString(R.string.live_publisher_confirm),
                ResourceUtils.getString(R.string.live_publisher_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishHostActivity();
                    }
                }, null);
    }

    /**
     * The red-packet view is dismissed first, then the room is torn down and the complete screen
     * is shown.
     */
    @Override
    public void finishHostActivity() {
        if (redPacketView != null) {
            redPacketView.dismiss();
        }
        finishLiveRoom();
        Logger.debug(TAG,"liveanchorfragment finish");
    }

    @Override
    public void finish() {
        // Goes through onCloseRequested, so finishing asks for confirmation instead of closing directly.
        onCloseRequested();
    }

    /**
     * Order matters here: the guest layer and Agora UI come down first, then the subclass ends its
     * session and popups close. Only after that is the web socket closed, the publish-complete
     * fragment shown and a closeWhenLiveFinished event posted on EventBus for other listeners.
     */
    private void finishLiveRoom() {
        releaseLayer();
        onSessionEnd();
        dismissPopups();
        WebSocketMessageController.getInstance().close(true);
        LiveFragmentNavigator.showPublishCompleteFragment(liveActivity);
        EventBus.getDefault().post(new MessageEvent("closeWhenLiveFinished", new HashMap<>()));
    }

    /**
     * Subclasses extend this when the guest-link button is clicked; the base method only hides the
     * request badge if it is showing.
     */
    @CallSuper
    protected void updateSubtitle() {

        if (lianmaiBadge != null && lianmaiBadge.getVisibility() == View.VISIBLE) {
            lianmaiBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 接单
     */
    protected void acceptConnect(final MCUser mcUser, final ConnectionListener newUserCallback, final boolean isReconnect){
        // The user is recorded before the request is sent, so connectUser stays set whether the
        // server accepts or rejects. onLianmaiStop and reconnectChannel read it later.
        connectUser = mcUser;
        ApiClient.getInstance().getMultiLiveApi().acceptMultiLive(LiveAnchorFragment.this,
                getSessionInfo().getSessionid(),
                getSessionInfo().getAnchorid(),
                mcUser.userid, new ApiResponseListener<ChannelInfoResult>() {
                    @Override
                    public void handleResult(ChannelInfoResult response, VolleyError error) {
                        // A null response returns without calling either connection callback.
                        if (response == null) {
                            return;
                        }
                        Logger.info(TAG, "accept result:" + response.code + "," + response.msg);
                        Logger.verbose(TAG, "accept result:" + response.param);
                        // Code 0 means accepted: the channel info is routed first, and only then
                        // is onConnected called. Any other code shows the server message, if there
                        // is one, and calls onDisconnected.
                        if (response.code == 0) {
                            dispatchChannelInfo(response, isReconnect);
                            if (newUserCallback != null) {
                                newUserCallback.onConnected();
                            }
                        } else {
                            if (!TextUtils.isEmpty(response.msg)) {
                                DialogUtils.showMessage(liveActivity,
                                        response.msg);
                            }
                            if (newUserCallback != null) {
                                newUserCallback.onDisconnected();
                            }
                        }
                    }
                }.enableErrorToast());
    }

    /**
     * platform 2 joins the Agora channel, platform 1 is passed to the onChannelInfo hook, and any
     * other value, a null response or null params are ignored.
     */
    protected void dispatchChannelInfo(ChannelInfoResult response, boolean isReconnect) {
        if (response != null && response.param != null) {
            if (response.param.platform == 2) {
                handleChannelInfo(response.param, isReconnect);
            } else if (response.param.platform == 1) {
                onChannelInfo(response.param);
            }
        }
    }

    /**
     * Joins only when no Agora publish is running, so a repeated accept does not start a second
     * channel. The engine's remote uid is reset in either case.
     */
    private void handleChannelInfo(ChannelInfo param, boolean isReconnect) {
        if (param != null) {
            if(!stopLayer()) {
                joinChannel(param, isReconnect);
            }
        }
        if (agoraEngine != null) {
            agoraEngine.resetRemoteUid();
        }
    }

    /**
     * A running screen recording is stopped first, and the share/record button is hidden for the
     * link. The engine is built once with the preview and multi-live containers, the channel key
     * and name, the session's live type and the transcoding fps, rate and size; a later call
     * reuses that engine. start runs before the publisher is given the engine's texture callback
     * and audio upload.
     */
    protected final void joinChannel(ChannelInfo info, boolean isReconnect) {
        if (liveActivity == null) {
            return;
        }
        if (screenRecorder != null && screenRecorder.isRecording()) {
            screenRecorder.stopAndClose(false,false);
            screenRecorder = null;
        }
        onToggleLayer(true);
        cancelSongDownload();
        if (agoraEngine == null) {
            agoraEngine = new AgoraPublisher(liveActivity, publisher.getPreviewParent(), liveActivity.getMultiLiveContainer(), info.channelkey, info.channelname);
            agoraEngine.setMode(getSessionInfo().getLivetype());
            agoraEngine.setVideoConfig(info.transcodingfps, info.transcodingrate, info.transcodingwidth, info.transcodingheight);
        }

        this.channelInfo = info;
        agoraEngine.start(agoraCallback, isReconnect);
        publisher.setTextureUploadCallback(agoraEngine.textureUploadCallback);
        publisher.setAgoraPublishing(true);
        publisher.startAudioUpload(agoraEngine);
    }

    /**
     * Runs when the first remote video frame arrives; the base method only logs it.
     */
    public void showNoticeDialog() {
        Logger.info(TAG, "onReceiveRemoteVideo");

    }

    /**
     * Called for every engine error code; the base method only logs the code.
     */
    public void onAgoraError(int err) {
        Logger.error("Agora", "agora_error_code = " + err);
    }


    public  void onUserJoined(int uid){
        Logger.info(TAG, "onUserJoined:" + uid);
    }

    /**
     * Needs both a session and an accepted guest. It tells the server the link is ready and
     * reconfigures the existing engine with the saved channelInfo without joining again.
     */
    public void reconnectChannel() {
        if (getSessionInfo() == null) {
            return;
        }

        if (connectUser == null) {
            return;
        }
        cancelSongDownload();

        ApiClient.getInstance().getMultiLiveApi().readyMultiLive(TAG,
                getSessionInfo().getSessionid(), getSessionInfo().getAnchorid(), connectUser.userid, new
                        ApiResponseListener<BaseCommonResponse>() {
                            @Override
                            public void handleResult(BaseCommonResponse response, VolleyError error) {
                                if (EmptyUtils.isNotNull(response) && response.code != 0) {
                                    DialogUtils.showMessage(liveActivity, response.msg);
                                }
                            }
                        });
        agoraEngine.configPublish(channelInfo, getSessionInfo().getAnchorid(), false);
    }

    /**
     * Ends the link on the server for the current guest. If Agora is still publishing, it arms a
     * guard of 360000 ms (six minutes); an ML join message cancels it through onMlJoinChannel, and
     * otherwise the handler calls finishAgoraAutoLeave.
     */
    @Override
    protected void onLianmaiStop() {
        Log.d(TAG, "handleLianmaiCancel");
        if (connectUser == null) {
            return;
        }
        finishLianmaiConnect(connectUser.userid);
        if (stopLayer()) {
            anchorHandler.sendEmptyMessageDelayed(LiveAnchorHandler.MSG_LIANMAI_GUARD, 360000L);
        }
    }

    /**
     * Fire-and-forget Rx call bound to this fragment's lifecycle. Without a session nothing is
     * sent.
     */
    private void finishLianmaiConnect(int connectUserId){
        final SessionInfo sessionInfo = getSessionInfo();
        if (sessionInfo == null)
            return;
        ApiClient.getInstance().getMultiLiveService().endMultiLive(sessionInfo.getSessionid(), sessionInfo.getAnchorid(), connectUserId, 0
        ).compose(RxTransformers.bindLifecycle(this)).subscribe();
    }

    /**
     * Stores first_publish=false in the default SPUtils preferences; nothing is stored if no
     * instance is available.
     */
    protected void markFirstPublish() {
        SPUtils spUtils = SPUtils.getInstance();
        if (spUtils == null) {
            return;
        }
        spUtils.put("first_publish", false);
    }

    /**
     * The leave toast always shows, but Agora is released and the multi-live session finished only
     * while the fragment is active.
     */
    protected void finishAgoraAutoLeave(){

        Logger.info(TAG, "finishAgora4AutoLeave");
        ToastUtil.showLongToast(R.string.agora_leave);
        if (!isFragmentActive()) {
            return;
        }
        releaseAgora();
        finishMultilive();
    }

    /**
     * Tells the server the multi-live session is over; the reply is only logged.
     */
    protected void finishMultilive(){
        ApiClient.getInstance().getMultiLiveApi().finishMultiLive(LiveAnchorFragment.this,
                getSessionInfo().getSessionid(), getSessionInfo().getAnchorid(), new ApiResponseListener<String>() {
                    @Override
                    public void handleResult(String response, VolleyError error) {
                        Logger.info(TAG, "finishMultilive:" + response);
                    }
                });
    }
 
    /**
     * Every requested permission is logged with its result. Only code 18, the storage request from
     * the sing button, triggers any action.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug(TAG, "onRequestPermissionsResult");
        if (permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                Logger.debug(TAG, String.format("onRequestPermissionsResult : requestCode:%d, permissions:%s, " +
                        "grant:%d",
                        requestCode, permissions[i], grantResults[i]));
            }
        }

        if (requestCode == 18) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSongPicker();
            }
        }
    }

    /**
     * Opens SongActivity for result code 32 and passes along whether the sing badge is visible; it
     * does nothing if there is no session yet.
     */
    protected void openSongPicker() {
        if (publisher == null || publisher.getSessionInfo() == null) {
            return;
        }
        SongActivity.start(getActivity(), 32, publisher.getSessionInfo().getSessionid(), singBadgeView.getVisibility() == View.VISIBLE);
    }

    /**
     * A null gift is dropped before the parent class sees it. The gift whose id equals "20001"
     * marks the static sessionStarted flag and shows the sing badge, and every gift is then added
     * to the popular-gift manager.
     */
    @Override
    public void onGiftMessage(EasyLiveMessageGift gift) {
        if (gift == null) {
            return;
        }
        super.onGiftMessage(gift);
        if (String.valueOf(20001).equals(gift.getGiftid())) {
            sessionStarted = true;
            getFollowText(true);
        }
        PopularGiftManager.getInstance().addGift(gift);
    }

    /**
     * Only the close icon is disabled here. onPublishSuccess turns it back on, so the anchor
     * cannot close during the countdown and connection.
     */
    @CallSuper
    public void disableAnchorControls() {
        closeIcon.setEnabled(false);
    }

    @CallSuper
    public void enableAnchorControls() {
        closeIcon.setEnabled(true);
    }

    /**
     * Despite the method name, this only shows the sing badge when isLive is true and hides it
     * otherwise.
     */
    protected void getFollowText(boolean isLive) {
        singBadgeView.setVisibility(isLive ? View.VISIBLE : View.GONE);
    }

    /**
     * The more-options badge is shown only when the beckon new icon is visible and no guest is
     * linked (getLianmaiState() == 0); otherwise it stays INVISIBLE, so the layout keeps its
     * space.
     */
    private void onBeckoningStop() {
        if (isBackonEnabled() && getLianmaiState() == 0) {
            moreBadgeView.setVisibility(View.VISIBLE);
        } else {
            moreBadgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The record badge needs three things at once: the session's notifyrecord equal to 1,
     * recording not yet started from this fragment, and sharing enabled. Without a session, the
     * badge is left as it is.
     */
    private void onLianmaiClosed() {
        if (getSessionInfo() == null) {
            return;
        }

        int notifyRecord = getSessionInfo().getNotifyrecord();
        if (notifyRecord == 1 && recordAllowed && isShareEnabled()) {
            recordBadgeView.setVisibility(View.VISIBLE);
        } else {
            recordBadgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 当前开播前准备
     */
    @CallSuper
    public void initController() {
        // prepare runs before the listener is attached, and the listener routes finished songs
        // through anchorHandler and progress ticks straight to miniPlayer.
        publisher.prepare();
        publisher.setPublishListener(new PublishStudio.PublishEventListener() {
            @Override
            public void onSongCompleted(Song song) {
                // Song-ready events go through anchorHandler, so updateSongPlayer runs on the handler's
                // looper thread rather than the caller's.
                Message msg = anchorHandler.obtainMessage(LiveAnchorHandler.MSG_PLAY_SONG, song);
                anchorHandler.sendMessage(msg);
            }

            @Override
            public void onTimeTick(int progress) {
                miniPlayer.updateProgress(progress);
            }
        });

        // The web socket reconnect is requested here during setup, and again on every later
        // resume.
        WebSocketMessageController.getInstance().reconnect();
        Logger.debug(TAG, " LiveAnchorFragment init");
    }

    /**
     * Only a "forbidden" punishment ends the room. After the teardown, the message's text, button
     * and URL are passed on to EasyLiveManager.
     */
    @Override
    public void onPunish(PunishMessage message) {
        Logger.debug(TAG, " onReceivePunish");
        super.onPunish(message);
        if (message != null) {
            if ("forbidden".equals(message.subtype)) {
                finishHostActivity();
                EasyLiveManager.getInstance().notifySessionUpdate(message.text, message.button, message.url);
            }
        }
    }

    /**
     * A finish-mic message releases Agora first and then runs the full room teardown.
     */
    @Override
    public void onFinishMic(WebSocketMessageController.FinishMicModel msg) {
        super.onFinishMic(msg);
        Logger.debug(TAG, " onReceiveFinishMic");
        releaseAgora();
        finishLiveRoom();
        dismissPopups();
    }


    @Override
    protected int getOperationLayoutId() {
        return R.layout.el_live_bottom_operation_anchor;
    }

    @Override
    protected void initOperationView() {
        super.initOperationView();
        moreBadgeView = (ImageView) bottomLayout.findViewById(R.id.live_anchor_opt_more_badgeview);
        recordBadgeView = (ImageView) bottomLayout.findViewById(R.id.live_anchor_opt_record_badgeview);
        lianmaiView = (ImageView) bottomLayout.findViewById(R.id.live_anchor_opt_lianmai);
        shareButton = bottomLayout.findViewById(R.id.live_anchor_opt_record);
        lianmaiView.setOnClickListener(optionClickListener);
        shareButton.setOnClickListener(optionClickListener);
        bottomLayout.findViewById(R.id.live_anchor_opt_sing).setOnClickListener(optionClickListener);
        bottomLayout.findViewById(R.id.live_anchor_opt_share).setOnClickListener(optionClickListener);
        bottomLayout.findViewById(R.id.live_anchor_opt_more).setOnClickListener(optionClickListener);
        onBeckoningStop();
        onLianmaiClosed();
    }

    /**
     * When the beckon new icon is visible, a guide dialog titled with the anchor's nickname comes
     * first and opens the beckon dialog on confirm; otherwise the beckon dialog opens directly.
     * Dismissing it re-evaluates the more-options badge either way.
     */
    protected void showFansBackon() {
        StatsUtils.onEvent(getActivity(), "直播_更多_粉丝召回");
        dismissOptions();
        if (BeckonDialog.isNewIconVisible()) {
            DialogUtils.showGuideDialog(getActivity(), getString(R.string.fans_backon_guide_content), Gravity.START, getString(R.string.fans_backon_guide_title, getSessionInfo().getAnchorinfo().getNickName()), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() == null) {
                                return;
                            }
                            backonGuideView = new BeckonDialog(getActivity());
                            backonGuideView.show(getSessionInfo().getSessionid(), getSessionInfo().getAnchorid(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    onBeckoningStop();
                                }
                            });
                        }
                    });
        } else {
            backonGuideView = new BeckonDialog(getActivity());
            backonGuideView.show(getSessionInfo().getSessionid(), getSessionInfo().getAnchorid(), new DialogInterface
                    .OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onBeckoningStop();
                }
            });
        }
    }

    /**
     * The full effect panel is used once accompaniment has started; before that the compact one is
     * used.
     */
    private void showVoiceFilter() {
        StatsUtils.onEvent(getActivity(), "直播_更多_声音滤镜");
        dismissOptions();
        if (publisher.isAccompanyStarted()) {
            publisherDialog.showFull(publisher);
        } else {
            publisherDialog.showCompact(publisher);
        }
    }

    /**
     * Builds a new admin dialog each time and loads the admins for the current session id; with no
     * publisher session it does nothing.
     */
    private void showAdminManager() {
        if (publisher == null || publisher.getSessionInfo() == null) {
            return;
        }
        StatsUtils.onEvent(getActivity(), "直播_更多_管理员");
        dismissOptions();
        adminView = new AdminListDialog(getActivity());
        adminView.loadAdmins(publisher.getSessionInfo().getSessionid());
    }

    /**
     * Writes the seat-animation on/off label into carStatusText, which must already have been set
     * by carListener.setSubtext.
     */
    private void onConnectionLost() {
        if (!showSeatEffects) {
            carStatusText.setText(getResources().getString(R.string.live_room_opt_car_close));
        } else {
            carStatusText.setText(getResources().getString(R.string.live_room_opt_car_open));
        }
    }

    /**
     * Flips the seat-effect flag, refreshes the label, logs the new state and shows a toast; each
     * call reverses the previous one.
     */
    private void onStopped() {
        showSeatEffects = !showSeatEffects;
        onConnectionLost();
        StatsUtils.onEvent(getActivity(),"座驾动画", new HashMap<String, String>() {
            {
                put("type", showSeatEffects ? "开" : "关");
            }
        });
        ToastUtil.showShortToast(showSeatEffects ? R.string.el_seat_anim_open : R.string.el_seat_anim_close);
    }

    /**
     * The relationship sheet is created once in anchor mode, then pointed at the current anchor id
     * and shown from the bottom of the root view on each call.
     */
    @Override
    protected void showRelationship() {
        if (getSessionInfo() == null) {return;}
        if (toolPopup == null) {
            toolPopup = new RelationshipSheet(this, true);
        }
        toolPopup.setTargetId(getSessionInfo().getAnchorid());
        toolPopup.show();
        toolPopup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean isBackonEnabled() {
        return BeckonDialog.isNewIconVisible();
    }

    protected String getExitConfirmText() {
        return AppContextHolder.getContext().getResources().getString(R.string.live_publisher_exit_confirm);
    }

    /**
     * Registrations made here are undone in onDestroy, so the foreground listener and headset
     * receiver live as long as the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.addListener(this);
        registerHeadsetReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners, Agora, queued handler messages and the headset receiver are all released
        // here. anchorHandler is cleared after Agora so no guard message survives.
        if (angelNobleFragment != null) {
            angelNobleFragment.close();
        }
        ActivityTracker.removeListener(this);
        releaseAgora();
        anchorHandler.removeCallbacksAndMessages(null);
        unregisterHeadsetReceiver();
    }

    /**
     * The items are rebuilt before the activity check, so the list is fresh even when the dialog
     * cannot be shown. The dialog is built once as a three-column grid that cannot scroll or
     * swipe, then reused.
     */
    protected void showMoreOptions() {
        buildOptionItems();
        if (liveActivity == null) {
            return;
        }
        if (optionDialog == null) {
            View view = liveActivity.getLayoutInflater().inflate(R.layout.el_live_room_anchor_opt_grid, null);
            PullToRefreshView option = (PullToRefreshView) view.findViewById(R.id.opt);
            option.getRecyclerView().clearOnScrollListeners();
            option.setLayoutManager(new GridLayoutManager(getActivity(), 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            option.setSwipeEnable(false);
            optionAdapter = new AnchorOptionAdapter(getActivity());
            option.setAdapter(optionAdapter);
            optionAdapter.setOptions(optionItems);
            optionDialog = DialogUtils.showCustomDialog(liveActivity, view);
        }

        Window window = optionDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // 每行 3 项，按行数计算高度
            int itemHeight = SizeUtils.getDimenPixelSize(getActivity(), R.dimen.anchor_opt_item_height) * ((optionItems.size() + 2) / 3)
                    + SizeUtils.dip2px(25.0F);
            // Rows are rounded up with (size + 2) / 3: 4, 5 or 6 items all give 2 rows, and 7
            // gives 3. The height is then item height × rows plus 25 dp.
            params.height = itemHeight;
            optionDialog.onWindowAttributesChanged(params);
        }

        updateCarAnimVisibility();
        optionAdapter.notifyDataSetChanged();
        if (optionDialog.getWindow() != null) {
            optionDialog.getWindow().setDimAmount(0.1f);
        }
        // The dismiss listener is set again on each show so closing the dialog always re-evaluates
        // the more-options badge.
        optionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBeckoningStop();
            }
        });
        optionDialog.show();
    }

    /**
     * Does nothing until beckonListener.setImage has supplied the view; afterwards the icon
     * follows the beckon new-icon flag.
     */
    private void updateCarAnimVisibility() {
        if (carAnimView == null) {
            return;
        }
        if (isBackonEnabled()) {
            carAnimView.setVisibility(View.VISIBLE);
        } else {
            carAnimView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lottery and beckon are added only when their flags allow, and the fans-group, admin, paster
     * and seat items are always added, so the list holds 4 to 6 entries. The seat label reflects
     * showSeatEffects as it was when the list was built.
     */
    protected void buildOptionItems() {
        optionItems.clear();
        if (GlobalConfigManager.getInstance().getServerConfig().isLotteryenable()) {
            optionItems.add(new LiveMenuItem(R.drawable.el_live_room_opt_lottery, R.string.live_room_opt_lottery, onLotteryClickListener));
        }

        optionItems.add(new LiveMenuItem(R.drawable.el_ic_fansgroup, R.string.live_room_opt_fansgroup, onFansGroupClickListener));

        if (BeckonDialog.isSummonEnabled()) {
            optionItems.add(new LiveMenuItem(R.drawable.el_live_room_opt_beckon, R.string.live_room_opt_audio_beckon, beckonListener));
        }
        optionItems.add(new LiveMenuItem(R.drawable.el_live_room_opt_admin, R.string.live_room_opt_admin, onAdminClickListener));
        optionItems.add(new LiveMenuItem(R.drawable.el_ic_live_room_opt_paster, R.string.live_room_opt_paster, onPasterClickListener));
        optionItems.add(new LiveMenuItem(R.drawable.el_live_room_opt_anchor_car, showSeatEffects ? R.string.live_room_opt_car_open : R.string.live_room_opt_car_close, carListener));
    }

    /**
     * In compact mode the chat list is narrowed to the screen width minus the chat margin, twice
     * the guest view's right margin and the guest view's width, which leaves room for the linked
     * guest's view. Otherwise it spans the full screen, and rows are refreshed to match.
     */
    protected void fitRightBottomArea(boolean isCompact) {

        Logger.info(TAG, "rightBottomAreaLayoutFit" + isCompact);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatList.getLayoutParams();
        if (isCompact) {
            params.width = ScreenUtils.getScreenWidth() - SizeUtils.getDimenPixelSize(getActivity(), R.dimen
                    .chat_list_margin)
                    - SizeUtils.getDimenPixelSize(getActivity(), R.dimen.lianmai_view_margin_right) * 2
                    - SizeUtils.getDimenPixelSize(getActivity(), R.dimen.lianmai_view_width);
        } else {
            params.width = ScreenUtils.getScreenWidth();
        }
        chatList.setLayoutParams(params);
        if (chatList.getAdapter() != null) {
            chatList.getAdapter().notifyDataSetChanged();
        }
    }

    protected void dismissOptions() {
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
    }

    /**
     * Closes the options, effect and admin dialogs if they exist; the beckon dialog is handled in
     * onDestroyView.
     */
    @Override
    public void dismissPopups() {
        Logger.warn("dismissDialog", " dismissDialog");
        dismissOptions();
        if (publisherDialog != null) {
            publisherDialog.dismiss();
        }
        if (adminView != null) {
            adminView.dismiss();
        }
    }

    /**
     * Only logs the leaving user against the current guest id; connectUser is not changed here.
     */
    @Override
    public void onMlLeaveChannel(WebSocketMessageController.MLLeaveChannelMessage message) {
        Logger.info(TAG, "onReceiveMLLeaveChannel");

        if (message != null) {
            Logger.info(TAG, "onReceiveMLLeaveChannel user:" + message.userid + ", current connect id:"
                    + (connectUser != null ? String.valueOf(connectUser.userid) : "null"));
        }

    }

    @CallSuper
    @Override
    public void onMlCloseChannel(WebSocketMessageController.MLCloseChannelMessage message) {
        // The session's RTMP publish URL is replaced with the address from the message before
        // anything restarts.
        if (message != null) {
            Logger.info(TAG, "onReceiveMLCloseChannel msg:" + message.publishadress);
            getSessionInfo().getRtmp().setPublishUrl(message.publishadress);
        }
        // If Agora was live, it is released and the publisher is stopped. After 1000 ms,
        // MSG_PUBLISH_DISCONNECTED restarts publishing, and by then the session holds the new
        // address.
        if (stopLayer()) {
            cancelSongDownload();
            releaseAgora();
            if (publisher != null) {
                publisher.stopPublishing();
                anchorHandler.sendEmptyMessageDelayed(LiveAnchorHandler.MSG_PUBLISH_DISCONNECTED, 1000L);
            }
        }
        // The guest is forgotten, any screen recording is stopped, and the entry points are
        // reloaded whether or not Agora was live.
        connectUser = null;
        if (screenRecorder != null && screenRecorder.isRecording()) {
            stopScreenRecord();
        }
        onEntryPointsLoaded();
        cancelSongDownload();
    }

    /**
     * Posted to the UI thread and acts only while the mini player is attached to a parent. If
     * accompaniment is playing and the player is visible, playback is stopped; otherwise the
     * current song's download is cancelled. The player is closed in both cases.
     */
    public void cancelSongDownload() {
        UiThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (miniPlayer != null && miniPlayer.getParent() != null) {
                    if (publisher.isAccompanyStarted() && publisher.isLayoutVisible(miniPlayer)) {
                        publisher.submitStop();
                    } else {
                        Logger.info(TAG, "cancelDownloadSong");
                        SongManager.getInstance().cancelDownload(publisher.getCurrentSong());
                    }
                    miniPlayer.close();

                }
            }
        });
    }
    
    /**
     * The share/record buttons are always restored. The engine is released and nulled, and the
     * guard timer cleared, whenever it exists, even while paused in background.
     */
    protected void releaseAgora() {
        // The layer toggle runs even when there is no engine, so the record button state is
        // re-evaluated on every call.
        onToggleLayer(false);
        if (agoraEngine != null) {
            agoraEngine.release();
            agoraEngine = null;
            agoraPausedInBackground = false;
            anchorHandler.removeMessages(LiveAnchorHandler.MSG_LIANMAI_GUARD);
        }
    }

    /**
     * A guest joining cancels the six-minute guard armed by onLianmaiStop.
     */
    @CallSuper
    @Override
    public void onMlJoinChannel(WebSocketMessageController.MLJoinChannelMessage message) {
        Logger.info(TAG, "onReceiveMLJoinChannel" + message.livetype);
        anchorHandler.removeMessages(LiveAnchorHandler.MSG_LIANMAI_GUARD);
    }

    /**
     * A count of zero or less hides the request badge; a positive count shows it with that number.
     */
    @CallSuper
    @Override
    public void onRequestListUpdate(WebSocketMessageController.MLRequestListUpdateMessage message) {

        if (lianmaiBadge != null) {
            if (message.requestnum <= 0) {
                lianmaiBadge.setVisibility(View.GONE);
            } else {
                lianmaiBadge.setVisibility(View.VISIBLE);
                lianmaiBadge.setBadgeCount(message.requestnum);
            }
        }

    }

    @CallSuper
    @Override
    public void onMlRejectConnect(WebSocketMessageController.MLRejectConnectMessage message) {
        onLog("onReceiveMLRejectChannel:" + message.targetid);
    }

    /**
     * The record button (held in shareButton) is hidden during a guest link or when sharing is
     * disabled, together with its badge. Otherwise it is shown, and the badge rule in
     * onLianmaiClosed decides the badge.
     */
    @Override
    protected void onToggleLayer(boolean isLianmai) {
        if (shareButton != null) {
            if (isLianmai || !isShareEnabled()) {
                shareButton.setVisibility(View.GONE);
                recordBadgeView.setVisibility(View.INVISIBLE);
            } else {
                shareButton.setVisibility(View.VISIBLE);
                onLianmaiClosed();
            }
        }
    }

    /**
     * The guest-link button is shown only while isLive is true.
     */
    @Override
    protected void onFollowStateChanged(boolean isLive) {
        if (lianmaiView != null) {
            lianmaiView.setVisibility(isLive ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onMlPauseChannel(WebSocketMessageController.MLPauseChannelMessage message) {
        onLog("onReceivePauseChannel:" + message.userid);
        if (message != null && !TextUtils.isEmpty(message.msgbody)) {
            ToastUtil.showShortToast(message.msgbody);
        }
    }

    @Override
    public void onMlResumeChannel(WebSocketMessageController.MLResumeChannelMessage message) {
        onLog("onReceiveResumeChannel:" + message.userid);
        if (message != null && !TextUtils.isEmpty(message.msgbody)) {
            ToastUtil.showShortToast(message.msgbody);
        }
    }


    /**
     * 耳机插拔状态改变
     */
    @Override
    public void onHeadsetPlug(Context context, boolean plugin) {
        // The headset state is passed straight to the publisher so it can switch its headset mode.
        if (publisher != null) {
            publisher.setHeadsetMode(plugin);
        }
    }

    /**
     * Registered on the application context, so unregisterHeadsetReceiver must use the same
     * context. It is called from onCreate, where the activity is already attached.
     */
    protected void  registerHeadsetReceiver(){

        getActivity().getApplicationContext().registerReceiver(headsetReceiver, new IntentFilter(Intent
                .ACTION_HEADSET_PLUG));
        headsetReceiver.addListener(this);
    }
    protected void unregisterHeadsetReceiver(){
        getActivity().getApplicationContext().unregisterReceiver(headsetReceiver);
        headsetReceiver.removeListener(this);
    }

    @Override
    public void onRedPacketMessage(WebSocketMessageController.RedPacketMsg redPacket) {
        addRedPacketMessage(redPacket);

    }

    /**
     * Without an activity the message is reported as handled and dropped. Otherwise the three
     * dispatchers are tried in order until one returns true.
     */
    @Override
    public <T> boolean dispatch(int type, T data) {
        if (liveActivity == null) {
            return true;
        }

        return adminMessageHandler.dispatch(type, data)
                || voiceMessageHandler.dispatch(type, data)
                || redPacketHandler.dispatch(type,data);
    }


    /**
     * Label used for stats events from the anchor side.
     */
    @Override
    public String getUmengEventName() {
        return "主播端";
    }

    /**
     * Label used for share stats from the anchor side.
     */
    @Override
    public String getShareEventName() {
        return "主播端直播分享";
    }


    @Override
    public void onChangePublishAddr(WebSocketMessageController.ChangePublishAddrModel msg) {
    }

    /**
     * Subclasses supply the preview ratio and decide whether recording blocks closing.
     * onRecordStart and onRecordStop are also called when Agora is paused in the background and
     * resumed in the foreground.
     */
    abstract protected float getPreviewRatio();
    abstract protected boolean isRecordingBlocked();
    abstract protected void onRecordStart();
    abstract protected void onRecordStop();

    /**
     * The guest-link hooks below default to no-ops. Because isLianmaiActive returns false here,
     * the guest-link branches of onForeground and onBackground run only in subclasses that
     * override it.
     */
    protected void onLianmaiStart() {
    }

    protected void onLianmaiPause() {
    }

    protected boolean isLianmaiActive() {
        return false;
    }

    /** 0 while no guest is linked (no Agora channel, no OWT lianmai, no accepted user), else 1. */
    protected int getLianmaiState() {
        return (connectUser != null || stopLayer() || isLianmaiActive()) ? 1 : 0;
    }

    protected void onChannelInfo(ChannelInfo channelInfo) {
    }

    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /** Hook for the accompaniment mix volume sent into the Agora channel; the audio anchor applies it. */
    public void onMixVolume(int volume) {
    }

    /**
     * Called on every onResume that is not skipped by screen recording.
     */
    protected void startLayer() {
    }

    /**
     * Called by finishLiveRoom after the guest layer is released and before popups and the web
     * socket close.
     */
    public abstract void onSessionEnd();

    public void onAudioPublished() {
    }

    public void onUserOffline(int uid) {
    }

    public void onFirstRemoteVideoDecoded(int uid) {
    }

    /**
     * Static with a weak reference, so a delayed message such as the six-minute guard does not
     * keep the fragment alive. Messages that arrive after the fragment has been collected are
     * dropped.
     */
    static class LiveAnchorHandler extends Handler {
        private WeakReference<LiveAnchorFragment> fragmentRef;
        private static final int              MSG_BIND_SONG           = 1010;
        private static final int              MSG_PLAY_SONG           = 1011;
        private static final int MSG_FINISH_LIVE = 1;

        /**
         * Sent 1000 ms after a close-channel message to restart publishing.
         */
        private static final int MSG_PUBLISH_DISCONNECTED = 1198;
        /**
         * The six-minute guard armed by onLianmaiStop and removed by onMlJoinChannel, releaseAgora
         * and onDestroy.
         */
        private static final int MSG_LIANMAI_GUARD = 1000;

        private LiveAnchorHandler(LiveAnchorFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null) {
                return;
            }
            LiveAnchorFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_BIND_SONG:
                    fragment.ensureMiniPlayer((Song) msg.obj);
                    break;
                // Sent by the publisher's song-completed callback, so updateSongPlayer runs on
                // this handler's looper.
                case MSG_PLAY_SONG:
                    fragment.updateSongPlayer((Song) msg.obj);
                    break;
                case MSG_LIANMAI_GUARD:
                    fragment.finishAgoraAutoLeave();
                    break;
                case MSG_PUBLISH_DISCONNECTED:
                    // Reads publisher directly from the fragment, which initData set when the host
                    // activity supplied it.
                    fragment.publisher.startPublish();
                    break;
                case MSG_FINISH_LIVE:
                    // The message object is the view to hide; a null object is skipped.
                    View view = (View) msg.obj;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    }


}
