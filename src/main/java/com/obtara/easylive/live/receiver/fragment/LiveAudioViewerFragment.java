/*
 * Runs the listener side of a voice room. It shows the seats and who is speaking, and lets the
 * signed-in user apply for a mic seat, cancel, mute or leave. It also switches outgoing audio
 * between the stream player and an OWT audio-only publisher. Socket events reach the on* handlers
 * through dispatch. Those handlers update beckoningController, and when an event names the current
 * user they also reset that user's local mic state. Going on mic runs onChannelReady, then player
 * stop, then joinRoom, onJoined and startPublish. Leaving runs switchOwtAudio, then
 * stopMicDisplay, then onConnectionLost, which destroys the engine and reapplies the live state
 * using needsReconnect.
 */
package com.obtara.easylive.live.receiver.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.auth.LoginManager;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.agora.StreamListener;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.livemsg.AudioModeUtils;
import com.obtara.easylive.live.livemsg.BeckoningListener;
import com.obtara.easylive.live.publisher.component.viewcomponent.UserMiniPlayerLayout;
import com.obtara.easylive.live.publisher.owt.AudioOnlyPublisher;
import com.obtara.easylive.live.publisher.owt.PublisherListener;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.view.LiveInfoView;
import com.obtara.easylive.live.receivers.HeadsetPlugReceiver;
import com.obtara.easylive.model.LuckyEggGift;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.live.LiveMenuItem;
import com.obtara.easylive.model.mc.ChannelInfo;
import com.obtara.easylive.model.mc.MCBaseResult;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.model.mc.MCUserListResult;
import com.obtara.easylive.model.mc.SeiData;
import com.obtara.easylive.model.mc.SeiRegion;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.network.NetworkMonitor;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.AudioAnchorOperatePopup;
import com.obtara.easylive.ui.widget.AudioLiveHandlePopup;
import com.obtara.easylive.utils.CommonDialog;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsReporter;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.audio.StatisticsCallbackInterface;

import owt.base.OwtError;
import owt.conference.ConferenceInfo;
import owt.conference.Publication;
import owt.conference.RemoteStream;

/**
 * 语聊房观众界面
 */
public class LiveAudioViewerFragment extends LiveViewerBaseFragment implements BeckoningListener,
        PublisherListener, HeadsetPlugReceiver.HeadsetListener, StatisticsCallbackInterface{
    private final static String TAG = "LiveAudioViewerFragment";
    /**
     * Wall-clock milliseconds of this user's latest seat join, zero until one arrives. Nothing in
     * this class clears it on leave.
     */
    private long joinTime;
    /**
     * Inflated lazily from a ViewStub on the first non-empty song name, so it stays null until
     * then and each use checks for null.
     */
    private UserMiniPlayerLayout miniPlayerLayout;
    /**
     * Set false by the mini player's close button, which makes onStreamUrl ignore song updates
     * until resetLiveState sets it true again.
     */
    private boolean miniPlayerEnabled = true;
    /**
     * Holds the link-error dialog so repeated peer disconnects show it once; handleOwtFatalError
     * clears it so a later disconnect can show it again.
     */
    private CommonDialog errorDialog;
    /**
     * True from onChannelReady until onJoined or onJoinFailed, so canShowChat keeps chat available
     * while the audio path is being switched.
     */
    private boolean owtSwitching;
    /**
     * Built once in handleMicStatus and reused for every later status. getSpeakRemainingTime
     * dismisses it.
     */
    private AudioLiveHandlePopup actionPopup;
    //连麦按钮
    private TextView micButton;

    @Override
    public void initData(Bundle bundle) {
        // Lets the host activity reach this fragment when it is a LiveViewerActivity; any other
        // host skips the registration.
        super.initData(bundle);
        if (liveActivity instanceof LiveViewerActivity) {
            ((LiveViewerActivity) liveActivity).setViewerFragment(this);
        }
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // Float layer mode 2 is the same mode onBeckoningStop restores. The debug view is enabled
        // only in debuggable builds.
        setFloatLayerMode(2);
        initDebugView(AppUtils.isAppDebug());
    }

    @Override
    protected void initOperationView() {
        // The mic icon comes from liveIconRes, so a state set before the view was built (gold
        // after showNoticeDialog, plain after a leave) still shows.
        super.initOperationView();
        if (operationLayerView != null) {
            // Assumes the operation layer holds a TextView with id live_viewer_opt_mic, because
            // the cast and the calls below rely on it.
            micButton = (TextView) operationLayerView.findViewById(R.id.live_viewer_opt_mic);
            micButton.setCompoundDrawablesWithIntrinsicBounds(0, liveIconRes, 0, 0);
            micButton.setOnClickListener(micClickListener);
            micButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs a StreamListener on the live info player; it is reinstalled on every
     * refreshAnchorInfo. SEI volume regions drive the seat speaking animation, and stream URL
     * callbacks carry the song name for the mini player. Without a LiveInfoView nothing is
     * installed.
     */
    private void hideChatLayout() {
        LiveInfoView liveInfoView = liveActivity.getLiveInfoView();
        if (liveInfoView == null) {
            return;
        }
        liveInfoView.getPlayer().setAgoraListener(new StreamListener() {
            @Override
            public void onStreamReady() {

            }

            @Override
            public void onSeiData(final SeiData seiData) {
                // View work is posted through SerializableUtils.post rather than done inside the
                // stream callback.
                SerializableUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seiData.regions != null) {
                            // Only regions with positive volume count as speaking, e.g. regions
                            // (uid 11, volume 0) and (uid 12, volume 5) give the list [12].
                            List<Integer> speakers = new ArrayList<>();
                            for (SeiRegion region : seiData.regions) {
                                if (region.volume > 0) {
                                    speakers.add(region.uid);
                                }
                            }
                            beckoningController.refreshMuteAnimation(speakers);
                        }
                    }
                });

            }

            @Override
            public void onStreamUrl(final String url) {
                // In audio-mix seat mode the mini player is hidden and song names are ignored.
                if (isSpeakingCooldown()) {
                    unregisterWordsReceiver();
                    return;
                }
                // Once the user closes the mini player, later song names leave it closed.
                if (!miniPlayerEnabled) {
                    return;
                }
                SerializableUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(url)) {
                            // "el_end" hides the player but keeps it inflated; an empty URL,
                            // handled below, hides it the same way.
                            if ("el_end".equals(url)) {
                                if (miniPlayerLayout != null)
                                    miniPlayerLayout.setVisibility(View.INVISIBLE);
                            } else {
                                // ViewStub.inflate swaps the stub out of the hierarchy, so the
                                // inflated view is cached in the field and never looked up again.
                                if (miniPlayerLayout == null) {
                                    ViewStub vsPlayerLayout = (ViewStub) layerRootView.findViewById(R.id.user_lyric);
                                    if (vsPlayerLayout != null) {
                                        View rootView = vsPlayerLayout.inflate();
                                        miniPlayerLayout = (UserMiniPlayerLayout) rootView.findViewById(R.id.user_play_layout);
                                        miniPlayerLayout.showAnchor(getSessionInfo());
                                        miniPlayerLayout.setCloseBtnClickListener(new UserMiniPlayerLayout.CloseButtonListener() {
                                            @Override
                                            public void onClose() {
                                                miniPlayerEnabled = false;
                                            }
                                        });
                                    }
                                }
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                // sendChatMessage gives 0 in audio-mix mode and 60dp in pixels
                                // otherwise. The early return above makes the 60dp case the usual
                                // one here.
                                lp.topMargin = sendChatMessage();
                                miniPlayerLayout.setLayoutParams(lp);
                                miniPlayerLayout.setVisibility(View.VISIBLE);
                                miniPlayerLayout.setSongName(url);
                            }
                        } else {
                            if (miniPlayerLayout != null)
                                miniPlayerLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Top margin in pixels for the mini player: 0 while audio-mix support is on, otherwise 60dp
     * converted by SizeUtils.dip2px.
     */
    private int sendChatMessage() {
        return isSpeakingCooldown() ? 0 : SizeUtils.dip2px(60.0f);
    }

    private boolean isSpeakingCooldown() {
        // True only when session info exists and its audiomixsupport flag is set. onBeckoningStart
        // sets that flag and onBeckoningStop clears it.
        return getSessionInfo() != null && getSessionInfo().isAudiomixsupport();
    }

    @Override
    protected void clearOptionList() {
        // Items are appended after the base list in this order: lucky egg rank, share, video
        // recording only when carEnabled, car, and paster only for room admins.
        super.clearOptionList();
        optionList.add(new LiveMenuItem(R.drawable.el_live_lucky_egg_rank, R.string.lucky_egg_rank, luckyEggRankClickListener));
        optionList.add(new LiveMenuItem(R.drawable.el_live_room_opt_share, R.string.share, shareClickListener));
        if (carEnabled) {
            optionList.add(new LiveMenuItem(R.drawable.el_ic_live_room_bottom_opt_record, R.string.live_room_opt_make_video, recordOption));
        }
        optionList.add(new LiveMenuItem(R.drawable.el_live_room_opt_anchor_car, R.string.live_room_opt_car_open, carOption));

        // Admin status is checked with the current user's id as a string; with no chatController
        // the paster item is left out.
        if (chatController != null && chatController.isAdmin(String.valueOf(UserSession.getUserInfo().getUserId()))) {
            optionList.add((new LiveMenuItem(R.drawable.el_ic_live_room_opt_paster, R.string.live_room_opt_paster, propsClickListener)));
        }
    }

    //点麦
    private View.OnClickListener micClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The mic button goes straight to stopLayer, which decides between applying for a seat
            // and opening the seated-user menu.
            stopLayer();
        }
    };

    /**
     * Gates the mic action in order: login, network, attached activity, then RECORD_AUDIO
     * permission. A failed gate ends the click, so the user must tap again afterwards. Once
     * permission is granted, a user with no seat gets the status query and popup, and a seated
     * user gets the mute menu.
     */
    protected void stopLayer() {
        //未登录流程
        if (!UserSession.isLoggedIn()) {
            EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
            return;
        }

        //无网逻辑
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtil.showLongToast(R.string.net_error);
            return;
        }

        if (getActivity() == null) {
            return;
        }
        //隐藏所有底部弹框
        dismissOptionsDialog();

        //判断录音权限
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Without the recording permission it only requests permissions and does not open any
            // mic UI.
            requestLivePermission(false);
        } else {
            //查找自己是否已在麦位上
            MCUser muteUser = beckoningController.findSeatUser(UserSession.getUserInfo().getUserId());
            if (EmptyUtils.isNull(muteUser)) {//不在麦上
                registerWordsReceiver();
            } else {//已在麦上，弹出操作框
                showMuteDialog(muteUser);
            }
        }
    }

    /**
     * Works out the user's mic status before showing the popup. With a pending request it asks the
     * server for the mic list and reads the user's own entry. Without one it goes straight to
     * status 0. E.g. an entry with status 3 opens the popup in the on-mic state; no entry clears
     * isMultiLiveRequested and uses status 0.
     */
    private void registerWordsReceiver() {
        SessionInfo sessionInfo = getSessionInfo();
        if (EmptyUtils.isNull(sessionInfo)) {
            return;
        }
        if (isMultiLiveRequested) {
            ApiClient.getInstance().getMultiLiveApi().getMultiLiveList(this, sessionInfo.getSessionid(), sessionInfo.getAnchorid()
                    , new ApiResponseListener<MCUserListResult>() {
                        @Override
                        public void handleResult(MCUserListResult apiResult, VolleyError error) {
                            // On a null result or an error the popup is not shown at all.
                            if (apiResult != null && error == null) {
                                boolean find = false;
                                int status = 0;
                                if (!EmptyUtils.isEmpty(apiResult.list)) {
                                    for (MCUser user : apiResult.list) {
                                        if (user.userid == UserSession.getUserInfo().getUserId()) {
                                            find = true;
                                            status = user.status;
                                            break;
                                        }
                                    }
                                }
                                if (!find) {
                                    // The server no longer lists this user, so the local
                                    // pending-request flag is dropped to match.
                                    isMultiLiveRequested = false;
                                }
                                handleMicStatus(status, apiResult.waiting);
                            }
                        }
                    }.enableErrorToast());
        } else {
            handleMicStatus(0, 0);
        }

    }

    /**
     * Shows the mic popup for a status. Status 0 while Agora or OWT is still connected means the
     * server has the user off mic, so a local leave is run first. The popup listener maps action 0
     * to apply, 1 to cancel the request and 3 to the leave dialog. After any action the popup is
     * dismissed.
     */
    private void handleMicStatus(int status, int waiting) {
        if (status == 0) {
            if (this.isAgoraConnected() || this.isMicConnected()) {
                // A synthetic leave for the current user takes the same path as a server leave:
                // audio switches back, the icon resets and the seat is cleared.
                WebSocketMessageController.MLLeaveChannelMessage fakeMessage = new WebSocketMessageController.MLLeaveChannelMessage();
                fakeMessage.userid = UserSession.getUserInfo().userId;
                handleMultiAudioLeaveChannel(fakeMessage);
            }
        }
        if (actionPopup == null) {
            actionPopup = new AudioLiveHandlePopup(getContext());

            actionPopup.setListener(new AudioLiveHandlePopup.ApplyActionListener() {
                @Override
                public void onApplyAction(int action) {
                    switch (action) {
                        case 0:
                            StatsUtils.onEvent(liveActivity, "电台_连麦_申请连麦");
                            // Action 0 applies for a seat; the string passed to StatsUtils is the
                            // analytics event name.
                            checkRealNameAndStartLive(null);
                            break;
                        case 1:
                            cancelMultiLiveRequest();
                            break;
                        case 3:
                            MCUser muteUser = new MCUser();
                            muteUser.userid = UserSession.getUserInfo().userId;
                            muteUser.headphoto = UserSession.getUserInfo().headPhoto;
                            publisherFragment.showLeaveDialog(muteUser);
                            break;
                        default:
                            break;
                    }
                    // getSpeakRemainingTime only dismisses the popup, so the popup closes after
                    // every action, including unknown ones.
                    getSpeakRemainingTime();
                }
            });
        }
        if (status == 3) {//在连麦
            // The timer runs only for status 3 and starts from joinTime. onMlJoinChannel sets
            // joinTime only for a join message naming the current user.
            actionPopup.startTimer(joinTime);
        }
        actionPopup.setState(status);
        actionPopup.showAtLocation(getRootView(), Gravity.BOTTOM,
                0, 0);

    }

    @Override
    protected void onViewAttached(View rootView) {
        // Each attach sends the seat request through startLayer, then closes any open bottom
        // option dialogs.
        startLayer();
        dismissOptionsDialog();
    }

    /**
     * Sends an audio-only seat request for the current room. It skips when session or anchor info
     * is missing, and sends nothing unless both session and anchor ids are positive.
     * isMultiLiveRequested becomes true only for result code 0, and any server message is shown as
     * a toast. A null result leaves the flag unchanged.
     */
    protected void startLayer() {

        //无房间信息跳过
        SessionInfo sessionInfo = getSessionInfo();
        if (sessionInfo == null) {
            return;
        }
        //无主播信息跳过
        if (sessionInfo.getAnchorinfo() == null) {
            return;
        }
        // Clears isVideoCall so the request is handled as audio only.
        isVideoCall = false;
        //申请开麦逻辑
        if (sessionInfo.getSessionid() > 0 && sessionInfo.getAnchorid() > 0) {
            ApiClient.getInstance().getMultiLiveApi().requestMultiLive(this, sessionInfo.getSessionid(), sessionInfo.getAnchorid(), 1, new ApiResponseListener<MCBaseResult>() {
                @Override
                public void handleResult(MCBaseResult apiResult, VolleyError error) {
                    if (apiResult != null) {
                        isMultiLiveRequested = (apiResult.code == 0);
                        if (!TextUtils.isEmpty(apiResult.msg)) {
                            ToastUtil.showLongToast(apiResult.msg);
                        }
                    }
                }
            }.enableErrorToast());
        }
    }

    @Override
    protected void showNoticeDialog() {
        if (micButton != null) {
            // Stores the gold icon in liveIconRes as well, so initOperationView applies it if the
            // button is created later; a leave restores ic_lianmai_icon.
            micButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lianmai_gold, 0, 0);
        }
        liveIconRes = R.drawable.ic_lianmai_gold;
    }

    /************************************** 电台 **************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the headset receiver here. onDestroy unregisters it through updateCarButton,
        // so each create is paired with one destroy.
        super.onCreate(savedInstanceState);
        showQuickChat();
    }

    @Override
    public void onLuckyEggGift(LuckyEggGift luckyEggGift) {
        super.onLuckyEggGift(luckyEggGift);
        // Only the first gift entry is checked; when it carries a beckoning list, seat heartbeat
        // values are updated from it.
        if (luckyEggGift.getGiftlist().get(0).beckoninglist != null) {
            beckoningController.updateHeartbeatFromGift(luckyEggGift.getGiftlist().get(0));
        }
    }

    /**
     * Rebuilds the room state on each anchor refresh. It reinstalls the stream listener and
     * refreshes the seats. It forces a local leave when this client is still connected but the
     * session no longer mixes mics. It then updates the mini player's anchor and, in audio-mix
     * mode, the guest view.
     */
    @Override
    public void refreshAnchorInfo() {
        super.refreshAnchorInfo();
        if (getSessionInfo() == null) {
            return;
        }
        hideChatLayout();
        //每次刷新语音房初始化组件
        if (beckoningController.isSeatsEmpty() ||
                !EmptyUtils.isNull(getSessionInfo().getMixinfo())) {
            // Seats are rebuilt when empty, even with null mixinfo, or whenever mixinfo is
            // present. Filled seats with null mixinfo are kept as they are.
            beckoningController.updateSeats(getSessionInfo().getMixinfo());
        }

        // 连麦逻辑的check
        if ((isMicConnected() || isAgoraConnected()) && !getSessionInfo().isMixMic()) {
            onLog("断网重连check...");
            WebSocketMessageController.MLLeaveChannelMessage fakeMessage = new WebSocketMessageController.MLLeaveChannelMessage();
            fakeMessage.userid = UserSession.getUserInfo().userId;
            handleMultiAudioLeaveChannel(fakeMessage);
        }

        if (miniPlayerLayout != null) {
            miniPlayerLayout.showAnchor(getSessionInfo());
        }
        if (isSpeakingCooldown()) {
            initAudioGuestView();
        }
    }

    /**
     * Synthetic leave for the current user, used when the whole channel is closed.
     */
    protected void sendLeaveChannel() {
        WebSocketMessageController.MLLeaveChannelMessage fakeMessage = new WebSocketMessageController.MLLeaveChannelMessage();
        fakeMessage.userid = UserSession.getUserInfo().userId;
        handleMultiAudioLeaveChannel(fakeMessage);
    }

    @Override
    public void onBeckoningStart() {
        // The flag is set before initAudioGuestView so that it and later isSpeakingCooldown checks
        // see audio-mix mode; the mini player is then hidden.
        getSessionInfo().setAudiomixsupport(true);
        initAudioGuestView();
        unregisterWordsReceiver();
    }

    /**
     * Only hides the mini player, posted like the stream-listener view updates.
     */
    private void unregisterWordsReceiver() {
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (miniPlayerLayout != null) miniPlayerLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBeckoningStop() {
        // Reverses onBeckoningStart. It closes the mic popup, clears the audio-mix flag and resets
        // the seats. It also restores the chat layout, float mode 2 and the entry-point position.
        onLog("onReceiveMLDisable:");
        getSpeakRemainingTime();
        getSessionInfo().setAudiomixsupport(false);
        beckoningController.reset();
        updateChatLayout(false);
        setFloatLayerMode(2);
        onEntryPointsLoaded();
    }

    @Override
    public void onBeckoningCleanUp(WebSocketMessageController.BeckoningCleanUpMessage message) {
        // The chat controller always gets the message; seat heartbeats are cleared only when it
        // targets this session.
        chatController.onBeckoningCleanUp(message);
        if (message.sessionid == getSessionInfo().getSessionid()) {
            beckoningController.clearHeartbeats();
        }
    }

    @Override
    public void onBeckoning(WebSocketMessageController.BeckoningMessage message) {
        // Chat always sees the heartbeat event; seat values change only for this session's id.
        chatController.onBeckoning(message);
        if (message.sessionid == getSessionInfo().getSessionid()) {
            beckoningController.updateHeartbeat(message);
        }
    }

    @Override
    public void onMlLeaveChannel(WebSocketMessageController.MLLeaveChannelMessage message) {
        Logger.debug(TAG, "onReceiveMLLeaveChannel");
        onLog("onReceiveMLLeaveChannel:" + message.userid);

        // Server-side leave for any user; the current user's own leave also tears down local mic
        // state.
        handleMultiAudioLeaveChannel(message);
    }

    /**
     * For the current user it clears the request flag and reconnects playback. It also resets the
     * mic icon, closes the popup and drops the force-mute choice. For any user it clears that
     * user's seat and closes the publisher fragment's menus.
     */
    private void handleMultiAudioLeaveChannel(WebSocketMessageController.MLLeaveChannelMessage message) {
        onLog("handleMultiAudioLeaveChannel:" + message.userid);

        if (message == null) {
            return;
        }
        if (message.userid == UserSession.getUserInfo().getUserId()) {
            isMultiLiveRequested = false;
            // With needsReconnect true, Agora restarts live directly, while OWT stops the
            // publisher and onConnectionLost reapplies the live state.
            switchOwtAudio(true);
            liveIconRes = R.drawable.ic_lianmai_icon;
            if (micButton != null) {
                micButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lianmai_icon, 0, 0);
            }
            getSpeakRemainingTime();
            // Resetting force mute means the next seat session starts with the user's own mute
            // off.
            isForceMuted = false;
        }
        beckoningController.clearUserSeat(message.userid);
        publisherFragment.dismissAll();
    }

    @Override
    public void onMlCloseChannel(WebSocketMessageController.MLCloseChannelMessage message) {
        onLog("onReceiveMLCloseChannel:" + message.userid);
        // A closed channel takes the current user off mic locally whether or not they held a seat,
        // then all seats are reset.
        sendLeaveChannel();
        publisherFragment.dismissAll();
        if (beckoningController != null) {
            beckoningController.resetSeats();
        }
    }

    @Override
    public void onMlRejectConnect(WebSocketMessageController.MLRejectConnectMessage message) {
        // 拒绝加入连麦
        onLog("onReceiveMLRejectChannel:" + message.targetid);

    }

    /**
     * Places the joining user in their seat with the heartbeat value from the message. A join
     * naming the current user records joinTime for the popup's timer.
     */
    @Override
    public void onMlJoinChannel(WebSocketMessageController.MLJoinChannelMessage message) {
        // 加入连麦
        Logger.debug(TAG, "onReceiveMLJoinChannel");
        onLog("onReceiveMLJoinChannel:" + message.userid);

        if (message == null)
            return;
        Logger.debug(TAG, "userid:" + message.userid);

        MCUser user = new MCUser(message.userid, message.nickname, message.headphoto, message.position);
        user.heartbeatvalue = message.heartbeatvalue;
        beckoningController.updateSeat(user);
        if (message.userid == UserSession.getUserInfo().getUserId()) {
            joinTime = System.currentTimeMillis();
        }
    }

    private void getSpeakRemainingTime() {
        if (actionPopup != null) {
            // No-op until handleMicStatus has built the popup.
            actionPopup.dismiss();
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // Also closes the mic popup so it does not outlive the room's resources.
        getSpeakRemainingTime();
    }

    @Override
    public void onChangePublishAddr(WebSocketMessageController.ChangePublishAddrModel addrModel) {
        Log.d(TAG, "onReceiveChangePubAddr:" + addrModel.subscribe_url);
        onLog("onReceiveChangePubAddr:" + addrModel.subscribe_url);
        // Only logs the new subscribe URL and reapplies the entry-point layout; no reconnection
        // happens here.
        onEntryPointsLoaded();
    }


    @Override
    public void onMlMute(WebSocketMessageController.MLMuteMessage message) {
        if (message != null) {
            // Seat icons update for every mute message, whoever it targets.
            beckoningController.onMuteStatusChanged(message);
            if (UserSession.isCurrentUser(message.targetid)) { // 点了自己，改变禁麦状态
                UserSession.getUserInfo().muteStatus = message.status;
                // The mic stays muted if either the anchor muted it (status 1) or the user chose
                // to, e.g. status 0 with isForceMuted true keeps it muted.
                setMicMute(message.status == 1 || isForceMuted);
            } else {
                onLog("has been muted by anchor");
            }
        }
    }

    @Override
    public void onItemAction(View itemView, MCUser item, List<MCUser> mcUserList) {
        if (item == null) return;
        for (int i = 0; i < mcUserList.size(); i++) {
            if (mcUserList.get(i).userid != 0) { // 只关心非空的
                if (UserSession.getUserInfo().getUserId() ==
                        mcUserList.get(i).userid) {

                }
            }
        }
        // Only occupied seats react: the user's own seat opens the mute menu, another user's seat
        // goes to liveMessageSender, and a userid of 0 or less does nothing.
        if (item.userid > 0) {
            if (item.userid == UserSession.getUserInfo().getUserId()) {// 点击的是“我”
                showMuteDialog(item);
            } else {
                liveMessageSender.onMcUserChanged(item);
            }
        }
    }

    //禁麦切换
    private void showMuteDialog(MCUser muteUser) {
        publisherFragment.showUserMenu(getSessionInfo(), new AudioAnchorOperatePopup.AnchorActionListener() {
            @Override
            public void onMuteClicked(MCUser item) {
            }

            @Override
            public void onSeatClicked(MCUser item, int action) {
                //互动模式的禁麦只能自己操作
                isForceMuted = !isForceMuted;
                // While the anchor has muted the user, the toggle is only recorded; onMlMute
                // applies it once the anchor's mute status changes.
                if (UserSession.getUserInfo().muteStatus != 1) {
                    setMicMute(isForceMuted);
                } else {
                    onLog("has been muted by anchor");
                }
                ToastUtil.showShortToast((isForceMuted ?
                        R.string.el_mute_tip_close_mic :
                        R.string.el_mute_tip_open_mic));
            }

            @Override
            public void onKickClicked(MCUser item) {
                acceptMicRequest();
            }
        });
        // The current force-mute state is passed so the menu shows the matching option.
        publisherFragment.showMenuForUser(muteUser, getRootView(), false, isForceMuted);
    }

    @Override
    public void resetLiveState() {
        super.resetLiveState();
        // Clears seats and entry-point placement, and re-enables the mini player after a user
        // close but keeps it hidden until the next song.
        beckoningController.reset();
        onEntryPointsLoaded();
        miniPlayerEnabled = true;
        if (miniPlayerLayout != null) {
            miniPlayerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Beckoning dispatcher wrapping this fragment; dispatch tries it before the base class.
     */
    private BeckoningListener.BeckoningDispatcher headsetListener = new BeckoningListener.BeckoningDispatcher(this);

    @Override
    public <T> boolean dispatch(int subclass, T message) {
        // The short-circuit means the base dispatch runs only when the beckoning dispatcher
        // returns false for the message.
        return headsetListener.dispatch(subclass, message) || super.dispatch(subclass, message);
    }

    /**
     * Publishing begins only after the OWT room join. Audio routing is set for the current headset
     * state, and the switching phase ends.
     */
    @Override
    public void onJoined(ConferenceInfo conferenceInfo) {
        if (publisherController != null) {
            publisherController.startPublish();
        }
        showDebugToast("加入owt房间");
        AudioModeUtils.updateForHeadset(getContext());
        owtSwitching = false;
    }

    @Override
    public void onPublished(Publication publication) {
        hideLoadingDialogOnUiThread();
        showDebugToast("切换到owt环境中");
        // Runs onMicChannelLeft only after the OWT publication exists, so the player side is
        // released once audio is going out.
        onMicChannelLeft();
    }

    @Override
    public void onConnectionLost() {
        hideLoadingDialogOnUiThread();
        showDebugToast("成功退出owt");
        // The 500 ms delay runs before the engine is destroyed. Nulling the controller makes
        // isMicConnected false. The live state is reapplied only if the fragment is still added,
        // using needsReconnect from switchOwtAudio.
        SerializableUtils.postDelayed(() -> {
            if (publisherController != null) {
                publisherController.destroyEngine();
                publisherController = null;
            }
            if (isAdded()) {
                applyLiveState(needsReconnect);
            }
        }, 500L);
    }


    @Override
    public void onActiveSpeakersChanged(List<Integer> list) {
        updateSpeakers(list);
    }

    /**
     * Stops the publisher if it is publishing. It sets needsReconnect false so a late
     * onConnectionLost does not reconnect. It also unregisters the headset receiver and gives up
     * audio focus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isMicConnected()) {
            stopMicDisplay();
        }
        needsReconnect = false;
        updateCarButton();
        AudioModeUtils.abandonAudioFocus(getContext());
    }

    @Override
    protected void stopMicDisplay() {
        // Stopping is asynchronous; completion is reported through onConnectionLost, which does
        // the cleanup.
        showDebugInfo("正在退出owt");
        if (publisherController != null) {
            publisherController.stop();
        }
    }

    /**
     * Marks the switch as running and waits for the player to report a stop before the
     * AudioOnlyPublisher is created. This fragment is both of its listeners, and the channel token
     * is handed over.
     */
    @Override
    protected void onChannelReady(ChannelInfo channelToken, LiveInfoView playerLayout) {
        showDebugInfo("正在切换到owt");
        this.owtSwitching = true;
        playerLayout.getPlayer().setStopListener(() -> {
            onLog("player stop success");
            publisherController = new AudioOnlyPublisher(getActivity(), this,
                    null, this, channelToken);
            // 加入房间后收到onJoined()事件，才开始推流
            publisherController.joinRoom();
        });
    }


    @Override
    protected boolean isMicConnected() {
        // False from joinRoom until publishing starts, and after onConnectionLost nulls the
        // controller.
        return (this.publisherController != null &&
                this.publisherController.isPublishing());
    }

    /**
     * Mutes the outgoing OWT audio while publishing; onMultiLiveResumed unmutes it. Neither
     * affects an Agora channel.
     */
    @Override
    protected void onMicResumed() {
        onLog("pauseOwt");
        if (isMicConnected()) {
            this.publisherController.applyMute(true);
        }
    }

    @Override
    protected void onMultiLiveResumed() {
        onLog("resumeOwt");
        if (isMicConnected()) {
            this.publisherController.applyMute(false);
        }
    }

    /**
     * Agora takes priority over OWT. For OWT, needsReconnect is stored before stopping so the
     * asynchronous onConnectionLost can read it. With neither connected nothing happens.
     */
    private void switchOwtAudio(boolean needsReconnect) {
        if (isAgoraConnected()) {
            restartLive(needsReconnect);
        } else if (isMicConnected()) {
            this.needsReconnect = needsReconnect;
            stopMicDisplay();
        }
    }

    /**
     * Same routing as switchOwtAudio: the Agora channel if connected, otherwise the OWT publisher
     * while publishing.
     */
    private void setMicMute(boolean shouldMute) {
        if (isAgoraConnected()) {
            agoraChannel.muteLocalAudio(shouldMute);
        } else if (isMicConnected()) {
            this.publisherController.applyMute(shouldMute);
        }
    }

    /************************************** 耳机逻辑 **************************************/

    protected HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();

    /**
     * Registered on the application context, so updateCarButton must unregister from that same
     * context.
     */
    protected void showQuickChat() {
        // Receiver for audio output changed (headset plug change).
        getActivity().getApplicationContext().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        headsetReceiver.addListener(this);
    }
    protected void updateCarButton() {
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on showQuickChat having run once.
        getActivity().getApplicationContext().unregisterReceiver(headsetReceiver);
        headsetReceiver.removeListener(this);
    }

    @Override
    public void onHeadsetPlug(Context context, boolean pluggedIn) {
        // Audio mode is changed only while publishing through OWT.
        if (isMicConnected()) {
            AudioModeUtils.setAudioMode(context, pluggedIn);
        }
    }

    @Override
    public void onVideoStatisticsCallback(String statisticsType) {
        Log.d(TAG, "onVideoStatisticsCallback:" + statisticsType);
    }

    @Override
    public void onAudioStatisticsCallback(String statisticsType) {

        Log.d(TAG, "onAudioStatisticsCallback:" + statisticsType);
        // Audio statistics are uploaded together with the current session info.
        StatsReporter.uploadStats(getSessionInfo(), statisticsType);
    }

    /********************** 错误监听器 ***********************/
    @Override
    public void onJoinFailed(OwtError owtError) {
        // Ends the switch, stops and destroys the engine, then applies the live state with
        // reconnect true so playback resumes.
        hideLoadingDialogOnUiThread();
        owtSwitching = false;
        showDebugToast("加入owt房间失败啦");
        stopMicDisplay();
        if (publisherController != null) {
            publisherController.destroyEngine();
        }
        applyLiveState(true);
    }

    @Override
    public void onError(OwtError owtError) {
        hideLoadingDialogOnUiThread();
        if (owtError != null) {
            showDebugToast("推流失败：" + owtError.errorMessage);
        }
        // Publishing errors show their message in a debug toast, then the server is told the user
        // is leaving.
        handleOwtFatalError();
    }

    @Override
    public void onSubscribeFailed(OwtError owtError) {
        hideLoadingDialogOnUiThread();
        if (owtError != null) {
            showDebugToast("订阅流失败：" + owtError.errorMessage);
        }
        // Treated the same as a publishing error.
        handleOwtFatalError();
    }

    @Override
    public void onPeerDisconnected() {
        // Posted so the dialog is created through SerializableUtils like the other view updates.
        SerializableUtils.post(this::showLinkError);
    }

    private void showLinkError() {
        if (errorDialog == null) {
            // Confirming the dialog runs handleOwtFatalError.
            errorDialog = DialogUtils.showDialog(liveActivity, "链接异常",
                    "", false, (dialog, which) -> handleOwtFatalError());
        }
    }

    private void handleOwtFatalError() {
        onLog("owtFatalErrorHandling");
        // Only informs the server. The publisher is not stopped here.
        acceptMicRequest();
        this.errorDialog = null;
    }

    /**
     * Reports to the server that the current user is leaving the mic. Nothing is sent when
     * detached or when there is no session. The response is only logged.
     */
    private void acceptMicRequest() {
        onLog("tellServerIMLeave");
        if (getActivity() == null
                || getSessionInfo() == null) {
            return;
        }

        ApiClient.getInstance().getMultiLiveApi().endMultiLive(this, getSessionInfo().getSessionid(),
                getSessionInfo().getAnchorid(), UserSession.getUserInfo().getUserId(), new ApiResponseListener<String>() {

                    @Override
                    public void handleResult(String apiResult, VolleyError error) {
                        Logger.debug(TAG, "endMultilive result:" + apiResult);
                    }
                });
    }

    @Override
    public boolean canShowGift() {
        // Gifts are offered only while audio is being published.
        return isMicConnected();
    }

    @Override
    public boolean canShowChat() {
        // Chat also stays available during an OWT switch, through owtSwitching.
        return isMicConnected() || owtSwitching;
    }

    @Override
    protected void onEntryPointsLoaded() {
        if (getSessionInfo() == null) {
            return;
        }
        // Pins the container to the top right, aligned with chat_base_rl and inset 10dp. The BELOW
        // and ALIGN_PARENT_LEFT rules are removed so they cannot conflict with the new ones. The
        // container must use RelativeLayout.LayoutParams.
        if (entryPointContainer != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) entryPointContainer.getLayoutParams();
            lp.topMargin = SizeUtils.dip2px(10f);
            lp.rightMargin = SizeUtils.dip2px(10f);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_base_rl);
            lp.removeRule(RelativeLayout.BELOW);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            entryPointContainer.setLayoutParams(lp);
        }
    }

    @Override
    protected boolean updateSubtitle() {
        // Always reports true.
        return true;
    }

    /**
     * Remote streams are ignored here.
     */
    @Override
    public void onRemoteStreamAdded(RemoteStream remoteStream) {

    }

    /**
     * Stop completion is handled in onConnectionLost instead.
     */
    @Override
    public void onStopped() {

    }
}
