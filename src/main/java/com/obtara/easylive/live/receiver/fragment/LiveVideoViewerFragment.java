/*
 * Runs the viewer side of a video live room: it builds the room's option menu, handles a viewer's
 * request to join the anchor on mic, and reacts to mic-channel and PK messages pushed over the web
 * socket. The menu callbacks capture the entry text views (statusTextView, mirrorLabel) so later
 * state changes can rewrite them. Join, leave and close messages update the session's mixinfo and
 * the video layout through setMultiVideoState. PK start messages and fetchPkStatus both feed
 * startPkUi, which creates the shared pkController. updateLayoutForPk and onEntryPointsLoaded then
 * reposition the video surface and the entry point container around the PK bar.
 */
package com.obtara.easylive.live.receiver.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.auth.LoginManager;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.callback.BooleanListener;
import com.obtara.easylive.live.callback.RoomListener;
import com.obtara.easylive.live.controller.PkController;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.pkdialog.PkPunishPopup;
import com.obtara.easylive.live.publisher.view.ApplicantsDialog;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.gift.SongGiftDialog;
import com.obtara.easylive.live.receiver.view.LiveInfoView;
import com.obtara.easylive.live.receiver.view.LianmaiSelectDialog;
import com.obtara.easylive.model.LuckyEggGift;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.PKStatusInfo;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.live.ImageTextRenderer;
import com.obtara.easylive.model.live.LiveMenuItem;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.net.network.NetworkMonitor;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 说明：视频直播间观众端Fragment
 */
public class LiveVideoViewerFragment extends LiveViewerBaseFragment implements RoomListener {

    private static final String logTag = "LiveVideoViewerFragment";
    /**
     * Set from the opponent's nickname_blob on PK start or when fetchPkStatus succeeds; the
     * give-up tips fall back to "对方" while it is still null.
     */
    private String opponentNickname; // 对手名称(PK)
    private PkPunishPopup punishDialog;
    /**
     * Loaded from the VIEWER_MIRROR preference in initData, flipped by updateCarButton, and
     * written back in onDestroyView, so the choice outlives the fragment.
     */
    private boolean mirrorEnabled;
    // 是否镜像(true:镜像， false:不镜像)

    private boolean mirrorOnJoin = false;
    /**
     * Created once in initDebugViews and reused; releaseResources dismisses it and sets it to null
     * so the next attach builds a new one.
     */
    private LianmaiSelectDialog optionsPopup; // 连麦选项弹窗
    /**
     * Stays null until the mirror menu entry is rendered; every use outside that entry's callback
     * checks for null first.
     */
    private TextView mirrorLabel;  // 镜像按钮label
    private ApplicantsDialog lianmaiDialog;

    @Override
    protected void getFollowText(boolean followText) {
        super.getFollowText(followText);
        // Shows the PK view only while the follow text is hidden: passing true hides it, passing
        // false shows it.
        if (pkController != null) {
            pkController.setPkViewVisible(!followText);
        }
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        setFloatLayerMode(0);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Only a LiveViewerActivity host is told about this fragment; any other host skips the
        // registration.
        if (liveActivity instanceof LiveViewerActivity) {
            ((LiveViewerActivity) liveActivity).setViewerFragment(this);
        }
        // Falls back to not mirrored when the preference has never been saved.
        mirrorEnabled = PrefsUtil.getBoolean("VIEWER_MIRROR", false);
    }

    @Override
    protected void clearOptionList() {
        super.clearOptionList();
        // The menu is rebuilt in the order of these adds. The mirror entry appears only after this
        // viewer has joined a video call, because mirrorOnJoin is set in handleJoinChannel and
        // cleared again by restartLive.
        optionList.add(new LiveMenuItem(R.drawable.el_live_lucky_egg_rank, R.string.lucky_egg_rank, luckyEggRankClickListener));
        optionList.add(new LiveMenuItem(liveIconRes, R.string.button_user_livemicro, micOptionCallback));
        if (mirrorOnJoin) {
            optionList.add(new LiveMenuItem(R.drawable.el_live_room_opt_anchor_mirror, R.string.live_room_opt_video_mirroring_off, mirrorOptionCallback));
        }
        optionList.add(new LiveMenuItem(R.drawable.el_live_room_opt_share, R.string.share, shareClickListener));

        // The record entry depends on carEnabled, while the car entry below is always added.
        if (carEnabled)
            optionList.add(new LiveMenuItem(R.drawable.el_ic_live_room_bottom_opt_record, R.string.live_room_opt_make_video, recordOption));

        optionList.add(new LiveMenuItem(R.drawable.el_live_room_opt_anchor_car, R.string.live_room_opt_car_open, carOption));
        // Only room admins get the paster entry, checked against the current user's id as a
        // string; if chatController is null the entry is left out.
        if (chatController != null && chatController.isAdmin(String.valueOf(UserSession.getUserInfo().getUserId()))) {
            optionList.add(new LiveMenuItem(R.drawable.el_ic_live_room_opt_paster, R.string.live_room_opt_paster, propsClickListener));
        }
    }

    /**
     * setText passes the entry's text view to requestLianmai. setSubtext stores the subtext in
     * statusTextView so that refreshLianmaiState can later switch it between "apply" and "cancel
     * apply".
     */
    protected ImageTextRenderer micOptionCallback = new ImageTextRenderer() {

        @Override
        public void setText(TextView viewById) {
            requestLianmai(viewById);
        }

        @Override
        public void setSubtext(TextView subText) {
            statusTextView = subText;
        }

        @Override
        public void setImage(ImageView viewById) {

        }
    };

    /**
     * 镜像功能Callback
     */
    protected ImageTextRenderer mirrorOptionCallback = new ImageTextRenderer() {

        @Override
        public void setText(TextView viewById) {
            // Toggles mirroring through updateCarButton.
            updateCarButton();//打开/关闭镜像
        }

        @Override
        public void setSubtext(TextView subText) {
            // The label must be stored before stopLayer runs, because stopLayer writes to it
            // without a null check.
            mirrorLabel = subText;
            stopLayer();
        }

        @Override
        public void setImage(ImageView viewById) {

        }
    };

    /**
     * 设置[镜像/非镜像]label显示
     */
    private void stopLayer() {
        // mirrorEnabled false shows the "mirroring off" text; true shows "mirroring on".
        // mirrorLabel must not be null here.
        if (!mirrorEnabled) {
            mirrorLabel.setText(getResources().getString(R.string.live_room_opt_video_mirroring_off));
        } else {
            mirrorLabel.setText(getResources().getString(R.string.live_room_opt_video_mirroring_on));
        }
    }

    /**
     * 用户点击[申请连麦](多人连麦[ApplicantsDialog],1v1连麦)
     */
    protected void requestLianmai(TextView view) {
        // The checks run in this order: logged in, network up, session present, activity attached,
        // then permissions. The first one that fails ends the request.
        if (!UserSession.isLoggedIn()) {
            // A viewer who is not logged in only triggers a login request event; nothing is shown
            // in this fragment.
            EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
            return;
        }
        if (!NetworkMonitor.isNetworkAvailable()) {
            ToastUtil.showLongToast(R.string.net_error);//检查网络
            return;
        }

        SessionInfo sessionInfo = getSessionInfo();
        if (sessionInfo == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        // Both RECORD_AUDIO and CAMERA must be granted. If either is missing, the permission
        // request is made and no dialog opens on this tap.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestLivePermission(true);//请求连麦权限
        } else { // 显示连麦
            showLianmaiOrOptions(sessionInfo, view);
        }
    }

    /**
     * 弹出连麦弹窗[ApplicantsDialog]
     */
    private void showLianmaiOrOptions(SessionInfo sessionInfo, View v) {
        // With no pending request, the flow goes to checkRealNameAndStartLive. Once a request is
        // pending (isMultiLiveRequested), an ApplicantsDialog opens instead, with this fragment as
        // its listener.
        if (!isMultiLiveRequested) {
            checkRealNameAndStartLive(v);
        } else {
            // Kept in a field so releaseResources can dismiss it.
            lianmaiDialog = new ApplicantsDialog(liveActivity, sessionInfo, this);
            lianmaiDialog.show();
        }
    }

    private void updateCarButton() {
        // The new value is pushed to agoraChannel only while it is connected. Otherwise it is
        // applied later by toggleCarAnimation when this viewer joins a video call.
        mirrorEnabled = !mirrorEnabled;
        ToastUtil.showShortToast(mirrorEnabled ? R.string.viewer_lianmai_video_mirroring_on_toast : R.string.viewer_lianmai_video_mirroring_off_toast);
        if (mirrorLabel != null) {
            stopLayer();
        }
        if (isAgoraConnected()) {
            agoraChannel.setMirror(mirrorEnabled);//设置镜像
        }
    }

    private void toggleCarAnimation() {
        // Does nothing outside a video call or while the channel is not connected; in that case
        // the stored value waits for the next join.
        if (!isVideoCall || !isAgoraConnected()) {
            return;
        }
        agoraChannel.setMirror(mirrorEnabled);
    }

    @Override
    protected void onViewAttached(View view) {
        initDebugViews(view);
    }

    private void initDebugViews(View view) {
        // Skips the popup while the fragment is detached, the view or layer root is missing, or
        // the activity is no longer valid.
        if (!isAdded() || view == null || layerRootView == null) {
            return;
        }
        if (!ActivityUtils.isActivityValid(liveActivity)) {
            return;
        }
        if (optionsPopup == null) { // 连麦选项弹窗
            optionsPopup = new LianmaiSelectDialog(liveActivity, getSessionInfo(), new BooleanListener() {
                @Override
                public void onResult(boolean isVideoCall) {
                    // The chosen call type is stored in isVideoCall. onLiveInfoReady later uses it
                    // to choose between a video call and a local voice mic, and handleJoinChannel
                    // uses it to decide whether to enable mirroring.
                    LiveVideoViewerFragment.this.isVideoCall = isVideoCall;
                }
            }, this);
        }
        optionsPopup.show(view);

    }

    @Override
    public void onRequestSuccess() {
        // Called once the mic request has been sent; the menu subtext then offers to cancel.
        isMultiLiveRequested = true;
        refreshLianmaiState();
    }

    @Override
    public void onMCCancelled() {
        // Clears the pending flag so the next tap on the mic entry goes through
        // checkRealNameAndStartLive again.
        isMultiLiveRequested = false;
        refreshLianmaiState();
    }

    @Override
    protected void showNoticeDialog() {
        super.showNoticeDialog();
        // The mic user callback is reset only after the base notice dialog has been shown.
        resetMicUserCallback();
    }

    /**
     * Shows the request state on the lianmai menu entry's subtext, once that entry has been
     * rendered.
     */
    private void refreshLianmaiState() {
        // Does nothing until the mic menu entry has been rendered and has supplied statusTextView.
        if (statusTextView != null) {
            statusTextView.setText(isMultiLiveRequested ? R.string.el_live_audio_room_cancel_apply : R.string.button_user_livemicro);
        }
    }

    /**
     * 声网视频连麦接通: attaches the mic child view, whose video parent holds the Agora views, and
     * switches it to the video state.
     */
    private void startVideoCall() {
        // callback may not exist yet; refreshCallback still runs in that case.
        if (callback != null) {
            callback.onResume();
            callback.onReset();
        }
        refreshCallback();
    }

    @Override
    protected void onLiveInfoReady(LiveInfoView liveInfoView) {
        liveInfoView.showCoverView();
        if (isVideoCall) { //声网音视频通话
            startVideoCall();
        } else { //本地语音通话(普通连麦)
            // For a voice-only mic, the current user's own nickname and photo are shown as a type
            // 1 mic user, the same type that refreshAnchorInfo treats as a voice mic.
            MCUser mcUser = new MCUser();
            mcUser.nickname = UserSession.getUserInfo().getNickName();
            mcUser.headphoto = UserSession.getUserInfo().getHeadPhoto();
            mcUser.type = 1;
            updateMicUser(mcUser, true);
        }
    }

    @Override
    protected void restartLive(boolean showToast) {
        super.restartLive(showToast);
        // Clears mirrorOnJoin so the mirror entry is dropped the next time clearOptionList builds
        // the menu.
        mirrorOnJoin = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu is built before the view exists, while mirrorOnJoin is still false, so the
        // first menu never contains the mirror entry.
        clearOptionList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pkController != null)
            pkController.reset();
        // Saves the mirror choice without blocking the UI thread; initData reads it back next
        // time.
        PrefsUtil.putBooleanAsync("VIEWER_MIRROR", mirrorEnabled);
    }

    @Override
    public void onLuckyEggGift(LuckyEggGift message) {
        super.onLuckyEggGift(message);
    }

    @Override
    public void refreshAnchorInfo() {
        super.refreshAnchorInfo();
        if (getSessionInfo() == null) {
            return;
        }
        // A non-zero pkid means a PK is under way, so a viewer who enters mid-PK has the PK UI
        // restored from the server.
        if (getSessionInfo().getPkid() != 0) {
            fetchPkStatus(getSessionInfo().getSessionid());
        }
        // Only the first mixinfo entry is used. Any type marks the room as in a multi-video state,
        // and type 1 is also shown as the current mic user.
        if (!EmptyUtils.isEmpty(getSessionInfo().getMixinfo())) {
            MCUser mixRtmpStatus = getSessionInfo().getMixinfo().get(0);
            if (mixRtmpStatus != null) {
                Logger.debug(logTag, "mixinfo type:" + mixRtmpStatus.type);
                setMultiVideoState(true, mixRtmpStatus.type);
                if (mixRtmpStatus.type == 1) {
                    updateMicUser(mixRtmpStatus, false);
                }
            }
        }
    }

    /**
     * 收到离开连麦频道消息
     */
    @Override
    public void onMlLeaveChannel(WebSocketMessageController.MLLeaveChannelMessage message) {
        Logger.debug(logTag, "onReceiveMLLeaveChannel");
        handleLeaveChannel(message);
    }

    private void handleLeaveChannel(WebSocketMessageController.MLLeaveChannelMessage message) {
        // The mixinfo is emptied before the layout is reset, so later reads see no mic user.
        getSessionInfo().setMixinfo(new ArrayList<MCUser>());
        showQuickChat();
        // Only when the departing user is this viewer are the request flag cleared and the live
        // restarted, and restartLive also clears mirrorOnJoin.
        if (message != null && message.userid == UserSession.getUserInfo().getUserId()) { // 自己离开连麦
            this.isMultiLiveRequested = false;
            restartLive(true);
        }
        if (message != null)
            Logger.debug(logTag, "handleMultiVideoLeaveChannel userid:" + message.userid);
        // Called for every leave message, including a null one, so the layout always returns to
        // the single-video state.
        setMultiVideoState(false, 1);
    }

    /**
     * 主播关闭联麦频道
     */
    @Override
    public void onMlCloseChannel(WebSocketMessageController.MLCloseChannelMessage message) {
        // An anchor-side close resets the layout for every viewer. isChannelClosed stays true
        // until this viewer joins again.
        getSessionInfo().setMixinfo(new ArrayList<MCUser>());
        setMultiVideoState(false, 1);
        showQuickChat();
        isChannelClosed = true;
        this.isMultiLiveRequested = false;
    }

    @Override
    public void onMlJoinChannel(WebSocketMessageController.MLJoinChannelMessage message) {
        Logger.debug(logTag, "onReceiveMLJoinChannel");
        if (message == null) {
            return;
        }
        Logger.debug(logTag, "userid:" + message.userid);
        // handleJoinChannel runs first; mixinfo is then replaced by a one-entry list that holds
        // only the joiner's id and nickname.
        handleJoinChannel(message);
        List<MCUser> users = new ArrayList<>();
        MCUser mcUser = new MCUser();
        mcUser.userid = message.userid;
        mcUser.nickname = message.nickname;
        users.add(mcUser);
        getSessionInfo().setMixinfo(users);
    }

    private void handleJoinChannel(WebSocketMessageController.MLJoinChannelMessage message) {
        // Another user's join updates the mic display and reports the mic state as off to the
        // callback. This viewer's own join reopens the channel state and, for a video call,
        // enables mirroring.
        setMultiVideoState(true, message.livetype);
        //收到其它人加入的是消息显示，自己发出的不显示
        if (message.userid != UserSession.getUserInfo().getUserId()) {
            Logger.debug(logTag, "userid:" + message.userid);
            // Only livetype 1 shows the joiner in the mic user slot; other types just change the
            // video layout.
            if (message.livetype == 1) {
                MCUser mcUser = new MCUser();
                mcUser.nickname = message.nickname;
                mcUser.headphoto = message.headphoto;
                updateMicUser(mcUser, false);//更新麦位对话框
            }
            if (callback != null) {
                callback.onMicStateChanged(false);
            }
        } else {
            // This viewer's own join: isChannelClosed is cleared, and in a video call the mirror
            // entry is enabled, its label shown, and the saved mirror value applied.
            isChannelClosed = false;
            if (isVideoCall) {
                mirrorOnJoin = true;//开启镜像功能
                if (mirrorLabel != null)
                    mirrorLabel.setVisibility(View.VISIBLE);
                toggleCarAnimation();
            }
        }
    }

    /**
     * 设置多人视频效果
     *
     * @param isLiving       连麦是否正在进行
     * @param mixRtmpStatus0 连麦类型
     */
    protected void setMultiVideoState(boolean isLiving, int mixRtmpStatus0) {
        // The video width is updated in both cases; when the mic ends, the live info view is also
        // asked to show the video again after a delay.
        updateVideoWidth(isLiving, mixRtmpStatus0);
        if (!isLiving) { // 非在线状态
            LiveInfoView liveInfoView = liveActivity.getLiveInfoView();
            if (liveInfoView != null)
                liveInfoView.delayShowVideo();
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // Tears down the PK view, the options popup and the mic dialog that this fragment created.
        if (pkController != null) {
            pkController.reset();
        }
        if (optionsPopup != null) {
            optionsPopup.dismiss();
            optionsPopup = null;
        }
        if (lianmaiDialog != null) {
            lianmaiDialog.dismiss();
        }
    }

    /**
     * Builds message.userinfo as [opponent, anchor], first copying the anchor's id from
     * message.userid onto pkuserinfo when it is present.
     */
    private void fillPkUsers(WebSocketMessageController.PkStartMsg message) {
        List<MCUser> userinfo = new ArrayList<>();
        if (message.pkuserinfo != null) {
            message.pkuserinfo.userid = message.userid;//主播
        }
        userinfo.add(message.targetuserinfo);//对手
        userinfo.add(message.pkuserinfo);
        message.userinfo = userinfo;//包含主播和对手
    }


    @Override
    public void onPkStart(WebSocketMessageController.PkStartMsg message) {
        // A null message is ignored.
        if (!EmptyUtils.isNotNull(message)) {
            return;
        }
        // pkid must be set before onEntryPointsLoaded, because that method reads pkid to choose
        // the PK layout for the entry points.
        fillPkUsers(message);
        startPkUi(message);

        liveActivity.getSessionInfo().setPkid(message.pkid);
        onEntryPointsLoaded();
        // The stored name is later used in the give-up tips, and the tip here reads
        // "与<name>的PK开始了".
        opponentNickname = message.targetuserinfo.nickname_blob;
        pkController.showTimedTip(layerRootView, "与" + message.targetuserinfo.nickname_blob + "的PK开始了");
    }

    @Override
    public void onPkPrepare(WebSocketMessageController.PkPrepareMsg message) {

    }

    @Override
    public void onPkAnchorScore(WebSocketMessageController.PkAnchorScoreMsg message) {
        // A score update can arrive before any start message, so the controller is created on
        // demand.
        if (pkController == null) {
            pkController = new PkController(this, getSessionInfo());
        }
        pkController.onPkScoreUpdate(message);
    }

    @Override
    public void onPkEnd(WebSocketMessageController.PkEndMsg message) {
        if (pkController != null) {
            pkController.onPkEnd(layerRootView, message);
        }
    }

    @Override
    public void onPkEndPunish(WebSocketMessageController.PkEndPunishMsg message) {

    }

    @Override
    public void onPkGiveUp(WebSocketMessageController.PkGiveUpMsg message) {
        // The PK UI is torn down through updateLayoutForPk(true) before the tip is composed and
        // added to the messages.
        if (pkController != null) {
            pkController.reset();
        }
        updateLayoutForPk(true);
        String tips = "";
        // At stage 3 the tip only says who left. At any other stage it also names the other side
        // as winner; for example, if the anchor gives up at stage 2, the tip reads
        // "<anchor>离开了PK，<opponent>获得本场胜利".
        if (message.stage == 3) {
            if (getSessionInfo().getAnchorid() == message.giveupuserid) {
                tips = getSessionInfo().getAnchorinfo().nickName + "离开了本场PK";
            } else {
                tips = (opponentNickname == null ? "对方" : opponentNickname) + "离开了本场PK";
            }
        } else {
            if (getSessionInfo().getAnchorid() == message.giveupuserid) {
                tips = getSessionInfo().getAnchorinfo().nickName + "离开了PK，" + (opponentNickname == null ? "对方" : opponentNickname) + "获得本场胜利";
            } else {
                tips = (opponentNickname == null ? "对方" : opponentNickname) + "离开了PK，" + getSessionInfo().getAnchorinfo().nickName + "获得本场胜利";
            }
        }
        addPkMessage(tips);
    }

    @Override
    public void onPkCancelRestart(WebSocketMessageController.PkCancelRestartMsg message) {
        if (pkController != null) {
            pkController.reset();
        }
        updateLayoutForPk(true);
    }

    @Override
    public void onPkAsyncPassTime(WebSocketMessageController.PKAsyncPassTimeMsg message) {
        if (pkController != null) {
            pkController.updatePkTimer(message.passtime);
        }
    }

    @Override
    public void onPKPunishProp(WebSocketMessageController.PKPunishPropMsg msg) {
        // The punish popup is shown only to the user named in the message.
        if (!EmptyUtils.isNotNull(msg) || !UserSession.isCurrentUser(msg.userid)) {
            return;
        }
        showPunishDialog(msg.expire);
    }

    public void showPunishDialog(int expire) {
        // Created on first use and reused afterwards; onDestroy dismisses it.
        if (punishDialog == null) {
            punishDialog = new PkPunishPopup(liveActivity, viewerLayerView);
        }
        punishDialog.showPunish(getSessionInfo().getPkid(), expire);
    }

    @Override
    public void onPlayerPaused() {
        // While a PK is under way, a paused player re-fetches the PK status.
        if (getSessionInfo().getPkid() != 0) {
            fetchPkStatus(getSessionInfo().getSessionid());
        }
    }

    @Override
    public void resetLiveState() {
        super.resetLiveState();
        // Drops the controller so the next PK builds a fresh one, both here and in startPkUi.
        if (pkController != null) {
            pkController.reset();
            pkController.dismissDialog();
            pkController = null;
        }
    }

    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void updateLayoutForPk(boolean stopped) {
        // The channel counts as closed only when the PK has stopped and the session supports
        // mixing.
        isChannelClosed = getSessionInfo().isSupportMix() && stopped;

        // The bar height is 115/375 of the screen width plus the status bar. For example, a 1080
        // px wide screen with a 72 px status bar gives 331.2 + 72 = 403.2, truncated to 403; a
        // stopped PK uses 0.
        int viewHeight = (int) (ScreenUtils.getScreenWidth() * 115 / 375f + DeviceUtils.getStatusBarHeight(getContext()));
        liveActivity.getLiveInfoView().setPkBarHeight(stopped ? 0 : viewHeight);
        // Stopping resets pkid to 0 first, so onEntryPointsLoaded switches the entry points back
        // to the non-PK layout before the bars, the surface offset and pkLayout are cleared.
        if (stopped) {
            liveActivity.getSessionInfo().setPkid(0);
            onEntryPointsLoaded();
            liveActivity.getLiveInfoView().removePkBars();
            liveActivity.getLiveInfoView().setSurfaceY(0);
            if (pkController != null) {
                pkController.release();
            }
            pkLayout.removeAllViews();
        } else {
            liveActivity.getLiveInfoView().showCoverImage();
            // A running PK offsets the surface only in multi-window mode, by 115/375 of the width
            // without the status bar; otherwise the offset is 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (liveActivity.isInMultiWindowMode()) {
                    viewHeight = (int) (ScreenUtils.getScreenWidth() * 115 / 375f);
                } else { //非多窗口模式
                    viewHeight = 0;
                }
                applyViewHeight(viewHeight);
            } else {
                applyViewHeight(0);
            }
        }
    }

    private void applyViewHeight(int viewHeight) {
        // The "decover_view_height" preference defaults to the current screen height, so this
        // branch is taken only when a smaller-than-stored height has been saved. Otherwise, on a
        // device that is not full-screen, the status bar height is added to the offset.
        if (ScreenUtils.getScreenHeight() < PrefsUtil.getInt("decover_view_height", ScreenUtils.getScreenHeight())) {
            liveActivity.getLiveInfoView().setSurfaceY(viewHeight);
        } else if (liveActivity == null || liveActivity.isFinishing() || liveActivity.getLiveInfoView() == null) {
            finishHostActivity();
        } else if (!ScreenUtils.isAllScreenDevice(getContext())) {
            liveActivity.getLiveInfoView().setSurfaceY(viewHeight + DeviceUtils.getStatusBarHeight(getContext()));
        } else {
            liveActivity.getLiveInfoView().setSurfaceY(viewHeight);
        }
    }

    private void fetchPkStatus(int sessionid) {
        // The request is bound to this fragment's lifecycle, and errors are shown as a toast.
        ApiClient.getInstance().getPkService().getPkStatus(sessionid)
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(new ApiObserver2<PKStatusInfo>() {
                    @Override
                    public void onSuccess(PKStatusInfo response) {
                        if (response == null || response.data == null) {
                            return;
                        }
                        // Stage 1 is ignored. In other stages each user that is not the anchor
                        // becomes the opponent (the last one wins if there are several), and the
                        // anchor's id is copied into data.userid.
                        if (response.data.stage != 1) {
                            for (MCUser user : response.data.userinfo) {
                                if (user.userid != getAnchorId()) {
                                    response.data.targetuserinfo = user;
                                    opponentNickname = user.nickname_blob;
                                } else {
                                    response.data.userid = user.userid;
                                }
                            }
                            // The UI is started only when no controller exists yet, so a PK start
                            // message that already arrived over the socket is not built a second
                            // time.
                            if (pkController == null) { //防止服务器和消息重复
                                startPkUi(response.data);
                                onEntryPointsLoaded();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                    }
                }.setShowErrorToast(true));
    }

    private void startPkUi(WebSocketMessageController.PkStartMsg pkStartMsg) {
        // The sender and the song gift dialog are told the pkid before anything else; if the
        // activity is gone, the sender is the only one notified.
        if (liveMessageSender != null) {
            liveMessageSender.onCountChanged(pkStartMsg.pkid);
        }
        if (liveActivity == null) {
            return;
        }
        if (songPresenter == null) {
            songPresenter = new SongGiftDialog(liveActivity);
        }
        songPresenter.onSongSelected(pkStartMsg.pkid);
        if (pkController == null) {
            pkController = new PkController(this, getSessionInfo());
        }
        // Without the live info view, no PK view is attached. Old views and bars are removed first
        // so that repeated starts do not stack them.
        if (liveActivity.getLiveInfoView()!= null) {
            pkLayout.removeAllViews();
            liveActivity.getLiveInfoView().removePkBars();
            pkController.attachPkView(pkLayout, pkStartMsg.targetuserinfo);
            pkController.onPkStart(pkStartMsg);
            updateLayoutForPk(false);
        }
    }

    /**
     * Resets the mic callback when a session exists, then leaves the video channel if one was
     * created. The stop handlers call it before their base handling.
     */
    protected void showQuickChat() {
        if (getSessionInfo() != null) {
            if (callback != null) {
                callback.onReset();
            }
        }
        if (agoraChannel != null) {
            agoraChannel.leaveChannel();
        }
    }

    @Override
    protected void onLianmaiStop() {
        showQuickChat();
        super.onLianmaiStop();
    }

    @Override
    public void onFinishMic(WebSocketMessageController.FinishMicModel finishMicModel) {
        showQuickChat();
        super.onFinishMic(finishMicModel);
    }

    @Override
    protected void onEntryPointsLoaded() {
        if (getSessionInfo() == null) {
            return;
        }
        if (entryPointContainer != null) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) entryPointContainer.getLayoutParams();
            // The same layout params object is reused across switches, so each branch removes the
            // rules set by the other branch; otherwise conflicting rules would remain. In a PK the
            // container sits right-aligned, 25dp below the PK bar.
            if (getSessionInfo().getPkid() != 0) { //PK表现
                if (pkController != null) {
                    rl.topMargin = pkController.getPkHeight() + SizeUtils.dip2px(25f);
                }
                //右边缘距离父界面右边缘的距离
                rl.rightMargin = SizeUtils.dip2px(10f);
                //让某个view的父布局中靠右对齐
                rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                //取消在某个view的下面
                rl.removeRule(RelativeLayout.BELOW);
                rl.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else { //非PK表现
                // Outside a PK the container goes 60dp below the anchor profile, left-aligned with
                // a 10dp margin.
                rl.topMargin = SizeUtils.dip2px(60f);
                rl.leftMargin = SizeUtils.dip2px(10f);
                //设置此控件在指定ID的下方
                rl.addRule(RelativeLayout.BELOW, R.id.live_room_rl_anchor_profile);
                //让某个view的父布局中靠左对齐
                rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                //取消父布局中靠右对齐
                rl.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                //取消顶部对齐
                rl.removeRule(RelativeLayout.ALIGN_TOP);
            }
            // Reassigning the params makes the changed margins and rules take effect.
            entryPointContainer.setLayoutParams(rl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (punishDialog != null) {
            punishDialog.dismiss();
        }
    }

    @Override
    public void onChangePublishAddr(WebSocketMessageController.ChangePublishAddrModel message) {

    }

    @Override
    public void onMlRejectConnect(WebSocketMessageController.MLRejectConnectMessage message) {

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // While a PK is under way the surface offset is recomputed for the new window mode, in the
        // same way as in updateLayoutForPk; otherwise the offset returns to 0.
        if (liveActivity.getSessionInfo().getPkid() != 0) {
            int viewHeight;
            if (isInMultiWindowMode) {
                viewHeight = (int) (ScreenUtils.getScreenWidth() * 115 / 375f);
            } else {
                viewHeight = 0;
            }
            applyViewHeight(viewHeight);
        } else {
            liveActivity.getLiveInfoView().setSurfaceY(0);
        }
    }
}
