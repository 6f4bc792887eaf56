/*
 * Runs the viewer side of a mic-linked live room. It owns a stream controller that plays the
 * room's subscribe address and hosts a two-page ViewPager whose second page is the viewer overlay.
 * Websocket messages come in through dispatch, which routes them to local handlers or forwards
 * them to that overlay. On view creation it builds the player and controller, starts playback and
 * then verifies the room with the server. applySessionInfo stores the result in the LiveMicManager
 * singleton, connects the websocket through the host activity, and then hands off to publishing,
 * leaves the room or refreshes the stream. Session data lives in LiveMicManager, the LivePlayer is
 * a static field shared by every instance, and app foreground and background callbacks start and
 * stop playback.
 */
package com.obtara.easylive.live.receiver.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.AppFlags;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.BaseWebSocketFragment;
import com.obtara.easylive.live.callback.AnchorCallback;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.livemsg.MessageHandler;
import com.obtara.easylive.live.receiver.adapter.FragmentListAdapter;
import com.obtara.easylive.live.receiver.activity.LiveMicActivity;
import com.obtara.easylive.live.receiver.gift.AnchorLeaveBroadcaster;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.live.receiver.gift.MicPlayerController;
import com.obtara.easylive.live.receiver.player.LivePlayer;
import com.obtara.easylive.live.receiver.player.exception.VideoException;
import com.obtara.easylive.live.receiver.view.LiveInfoView;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.RedPacketPopup;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.ToastUtil;

public class LiveMicFragment extends BaseWebSocketFragment implements ActivityTracker.ForegroundListener, AnchorCallback, MessageHandler {
    private static final String TAG = "LiveMicFragment";
    /**
     * Root of the inflated layout, used for view lookups and for the delayed exit in
     * applySessionInfo.
     */
    private View micRootView;
    /**
     * Host activity, set in onAttach and cleared in onDetach; many methods do nothing while it is
     * null.
     */
    private LiveMicActivity activity;
    /**
     * Overlay page taken from the adapter; most calls to it go through isViewerAdded so they are
     * skipped before it is attached.
     */
    private LiveMicViewerFragment viewerFragment;
    private ViewPager viewPager;
    /**
     * Created once in onViewReady from the session's RTMP info. releasePlayer sets it to null,
     * after which every playback call in this class does nothing.
     */
    private MicPlayerController streamController;
    /**
     * Only ever set to false in this class; callers read it through isPendingRestart.
     */
    private boolean pendingRestart = false;

    /**
     * Static, so it outlives a single fragment; onViewReady creates it only when it is still null,
     * and setPlayer can replace it from outside.
     */
    private static LivePlayer player;

    public LiveInfoView liveInfoView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only attach to a LiveMicActivity; any other context
        // throws ClassCastException here.
        this.activity = (LiveMicActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onForeground() {
        // Playback resumes only while attached, because startPlayer needs the controller and
        // session.
        if (activity != null) {
            startPlayer();
        }
    }

    @Override
    public void onBackground() {
        Logger.log(TAG, " onApplicationInBackground");
        // The stream is stopped only when the host is not finishing; the overlay is told about the
        // pause in either case.
        if(!EmptyUtils.isNull(getActivity()) && !getActivity().isFinishing()) {
            closePlayer();
        }
        if (isViewerAdded()) {
            viewerFragment.onPlayerPaused();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroyView, so foreground and background callbacks
        // reach only a fragment that has a view.
        ActivityTracker.addListener(this);
    }

    @Override
    @SuppressLint("InflateParams")
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // Inflated with the application context and no parent, so the root's layout parameters are
        // not resolved against a container here.
        View v = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.el_live_mic_fragment, null);
        micRootView = v;
        return v;
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // Without an attached host and a session with anchor info, the view setup is skipped
        // entirely, which leaves liveInfoView, the controller and viewerFragment null.
        if (activity == null || getSessionInfo() == null || getSessionInfo().getAnchorinfo() == null) {
            return;
        }
        // The static player is reused across fragment instances and built from the current session
        // only the first time.
        if (player == null) {
            Logger.log(TAG, " player == null");
            player = LivePlayer.create(getSessionInfo());
        }
        liveInfoView = (LiveInfoView) micRootView.findViewById(R.id.live_mic_fragment_infoview);
        liveInfoView.init();
        liveInfoView.setPlayer(player);
        // The controller is created once and takes its RTMP addresses from the session as it
        // stands before server verification.
        if (streamController == null) {
            streamController = new MicPlayerController(this);
            streamController.setRtmp(getSessionInfo().getRtmp());
        }
        // Playback starts on the stored session's stream right away, before verifyRoom returns;
        // applySessionInfo later reloads it only if the subscribe address has changed.
        startPlayer();
        viewPager = (ViewPager) micRootView.findViewById(R.id.live_mic_fragment_viewpager);
        viewPager.setVisibility(View.VISIBLE);
        // Page 0 is an empty float layer and page 1 is the viewer overlay.
        FragmentListAdapter adapter = new FragmentListAdapter(getChildFragmentManager(), new EmptyFloatLayerFragment(), new LiveMicViewerFragment());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
        // viewerFragment is taken from adapter item 1, the page made current just above.
        // checkSessionInfo must run after this, because verifyRoom binds its request to this
        // fragment's lifecycle.
        viewerFragment = (LiveMicViewerFragment) adapter.getItem(1);
        checkSessionInfo();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Gives the manager a reference to this fragment so manager-side events can call back into
        // it.
        registerSessionListener(LiveMicManager.getInstance());
    }

    public void registerSessionListener(LiveMicManager liveMicManager) {
        liveMicManager.setMicFragment(this);
    }

    public void refreshViewer() {
        if (viewerFragment != null) {
            viewerFragment.resetLiveState();
        }
    }

    /** Hides the gift badge of the viewer page, after the bag has been opened. */
    public void clearGiftBadge() {
        if (isViewerAdded()) {
            viewerFragment.hideGiftBadge();
        }
    }

    public void setViewerFragment(LiveMicViewerFragment viewerFragment) {
        this.viewerFragment = viewerFragment;
    }

    /**
     * The new subscribe address is stored in the session even in the background, but the toast and
     * the stream reload run only in the foreground.
     */
    public void onChangePublishAddr(WebSocketMessageController.ChangePublishAddrModel changePublishAddrModel) {
        Logger.log(TAG, " onReceiveChangePubAddr:" + changePublishAddrModel.subscribe_url);
        SessionInfo sessionInfo = getSessionInfo();
        if (sessionInfo != null) {
            sessionInfo.getRtmp().setSubscribeUrl(changePublishAddrModel.subscribe_url);
        }
        if (isViewerAdded()) {
            viewerFragment.onChangePublishAddr(changePublishAddrModel);
        }
        if (!ActivityTracker.isForeground()) {
            return;
        }
        ToastUtil.show(changePublishAddrModel.msg_body);
        if (streamController == null || sessionInfo == null) {
            return;
        }
        // Pull configs are replaced only when the message carries them; otherwise the session
        // keeps its previous ones.
        if (changePublishAddrModel.commonpullConfigs != null) {
            sessionInfo.setCommonpullConfigs(changePublishAddrModel.commonpullConfigs);
        }
        streamController.updateSession(sessionInfo);
    }

    public void onDisableMsg(WebSocketMessageController.DisableMsgModel disableMsgModel) {
        if (getActivity() == null || getSessionInfo() == null) {
            return;
        }
        // The dialog only informs; the chat ban length itself is handed to LiveMicManager below.
        DialogUtils.showDialogWithButton(getActivity(), getString(R.string.websocket_disable_msg_dialog_content), getString(R.string.websocket_disable_msg_dialog_title), getString(R.string.websocket_disable_msg_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        LiveMicManager.getInstance().setForbidTalkTime(disableMsgModel.banchattime);
    }

    public void onResumeLive(WebSocketMessageController.ResumeModel resumeModel) {
        if (!ActivityTracker.isForeground() || getSessionInfo() == null) {
            return;
        }
        // Playback restarts on the session's current RTMP info, which earlier address-change
        // messages may have updated.
        if (streamController != null && getSessionInfo().getRtmp() != null) {
            ToastUtil.show("主播已恢复直播");
            streamController.startPlay(getSessionInfo().getRtmp());
        }
    }

    public void onPauseLive(WebSocketMessageController.PauseModel pauseModel) {
        if (!ActivityTracker.isForeground()) {
            return;
        }
        if (isViewerAdded()) {
            viewerFragment.onPlayerPaused();
        }
        // While the player is still buffering, neither the toast nor the stop happens.
        if (streamController == null || streamController.isPlayerBuffering()) {
            return;
        }
        ToastUtil.show("主播暂停了, 请稍后");
        streamController.stopPlayer();
    }

    public void onReset(WebSocketMessageController.Reset resetModel) {
        // The notice toast is shown even when the app is in the background; only the restart needs
        // the foreground.
        if(resetModel != null && !TextUtils.isEmpty(resetModel.noticemsg)){
            ToastUtil.show(resetModel.noticemsg);
        }
        if (!ActivityTracker.isForeground()) {
            return;
        }
        if (streamController != null && getSessionInfo() != null) {
            streamController.startPlay(getSessionInfo().getRtmp());
        }
    }

    public void onFinishMic(WebSocketMessageController.FinishMicModel goRoomModel) {
        // This releases the controller and the websocket before the overlay reacts, and
        // applySessionInfo calls it with a null body.
        releasePlayer();
        if (isViewerAdded()) {
            viewerFragment.onFinishMic(goRoomModel);
        }
        LiveMicManager.getInstance().showCompleteFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActivityTracker.removeListener(this);
        Logger.log(TAG, " onDestroyView()");
        // Stops the stream and the overlay layer, but the controller is kept.
        stopVideoAndAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the overlay, which started the activities; with no overlay they
        // are dropped.
        if (!isViewerAdded()) {
            return;
        }
        viewerFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // When the overlay is attached, it does the finishing instead of the base class.
        if (isViewerAdded()) {
            viewerFragment.finish();
        } else {
            super.finish();
        }
    }

    public void prepareLoadingDialog(boolean isShow) {
        if (isViewerAdded()) {
            viewerFragment.prepareLoadingDialog(isShow);
        }
    }


    private void checkSessionInfo() {
        // With no session, the room cannot be verified, so the activity is closed.
        if (EmptyUtils.isNull(getSessionInfo())) {
            Logger.log(TAG, " getSessionInfo() null");
            exitRoom();
            return;
        }
        verifyRoom();
    }

    public void onVideoError(VideoException e) {
        // The stream stops before the detached check, so it stops even when no dialog can be
        // shown.
        if (streamController != null && streamController.isPlayerPlaying()) {
            streamController.stopPlayer();
        }
        if (isDetached()) {
            return;
        }
        switch (e.getFlag()) {
            // Flags 0 and 1 leave the room open with no dialog; any other flag shows an error
            // dialog whose button exits the room.
            case 0:
            case 1:
                break;
            default:
                DialogUtils.showDialog(getActivity(), getString(R.string.live_room_error)
                        , "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitRoom();
                            }
                        });
                break;
        }
    }

    public void startRecording(String recordPath) {
        if (player != null) {
            player.startScreenRecord(recordPath);
        }
    }


    public void stopRecording() {
        if (player != null) {
            player.stopScreenRecord();
        }
    }

    @Override
    public void onCloseRequested() {
        if (isViewerAdded()) {
            viewerFragment.onCloseRequested();
        }
    }

    private boolean isViewerAdded() {
        // Needs both a reference and an attached fragment; the reference alone is set before the
        // ViewPager attaches the page.
        return viewerFragment != null && viewerFragment.isAdded();
    }


    @Override
    public <T> boolean dispatch(int msgId, T body) {
        // Returns true when the message is handled here or by the overlay; false means no handler
        // took it.
        switch (msgId) {
            case 30:
                onDisableMsg((WebSocketMessageController.DisableMsgModel) body);
                return true;
            case 33:
                onResumeLive((WebSocketMessageController.ResumeModel) body);
                return true;
            case 32:
                onPauseLive((WebSocketMessageController.PauseModel) body);
                return true;
            case 37:
                onReset((WebSocketMessageController.Reset) body);
                return true;
            case 31:
                onFinishMic((WebSocketMessageController.FinishMicModel) body);
                return true;
            case 20:
                onChangePublishAddr((WebSocketMessageController.ChangePublishAddrModel) body);
                return true;
            case 42:
                onChangeMic((WebSocketMessageController.ChangeMicMsg) body);
                return true;
            case 43:
                onControlMic((WebSocketMessageController.ControlMicMsg) body);
                return true;
            case 49:
                onFinishMyMic((WebSocketMessageController.FinishMyMic) body);
                return true;
            case 48:
                onMicInfoList((WebSocketMessageController.MicInfoListModel) body);
                return true;
            //红包
            case 78:
                // After the red packet is handled, control falls into the shared return true, so
                // the overlay's dispatch never sees this id.
                onRedPacket((WebSocketMessageController.RedPacketMsg) body);
                //fall through
            // consumed here without further handling
            case 54:
            case 55:
            case 56:
            case 63:
                return true;
            default:
                // Ids not listed above go to the overlay's own dispatch.
                if (isViewerAdded() && viewerFragment.dispatch(msgId, body)) {
                    return true;
                }
                return false;

        }
    }

    public void onRedPacket(WebSocketMessageController.RedPacketMsg body) {
        if (!isViewerAdded()) {
            return;
        }
        // Only the "send" subtype opens the popup, whose provider reads the session from
        // LiveMicManager when the popup asks for it, not when this message arrives; the overlay is
        // notified for every subtype.
        if (body.subtype.equals("send")) {
            viewerFragment.showRedPacket(body, new RedPacketPopup.SessionProvider() {
                @Override
                public SessionInfo getSession() {
                    Logger.e("RedPacket", "getSessionInfo  " + LiveMicManager.getInstance().getSessionInfo());
                    return LiveMicManager.getInstance().getSessionInfo();
                }
            }
            );
        }
        viewerFragment.onRedPacket(body);
    }

    public void onChangeMic(WebSocketMessageController.ChangeMicMsg body) {

        if (body == null)
            return;
        // The background switches to the new mic holder's photo before the stream address is
        // checked.
        showBackViewUrl(body.headphoto);
        if (isViewerAdded()) {
            viewerFragment.onChangeMic(body);
        }
        //流地址改变
        if (body.rtmp_url == null || body.rtmp_url.getSubscribeUrl() == null)
            return;
        if (getSessionInfo() == null)
            return;
        // Only the stored address changes here; the running stream is not reloaded.
        getSessionInfo().getRtmp().setSubscribeUrl(body.rtmp_url.getSubscribeUrl());
    }

    public void onControlMic(WebSocketMessageController.ControlMicMsg body) {
        if (isViewerAdded()) {
            viewerFragment.onControlMic(body);
        }
        if (body == null || body.subscribe_url == null)
            return;
        if (getSessionInfo() == null)
            return;
        getSessionInfo().getRtmp().setSubscribeUrl(body.subscribe_url);
    }

    public void onFinishMyMic(WebSocketMessageController.FinishMyMic body) {
        Logger.log(TAG, " onReceiveFinishMyMic");
        if (body == null)
            return;
        // This falls back to the anchor's photo when the message has none.
        if (!TextUtils.isEmpty(body.headphoto)) {
            showBackViewUrl(body.headphoto);
        } else {
            showDefaultBackground();
        }
        closePlayer();
        if (isViewerAdded()) {
            viewerFragment.onFinishMyMic(body);
        }
        // Notifies other listeners that this user left; the second argument is passed as true in
        // this call.
        AnchorLeaveBroadcaster.sendAnchorLeave(body.userid, true);
    }

    private void showDefaultBackground() {
        Logger.log(TAG, " showRoomDefaultGaussianBg");
        // Each missing piece ends the call with no change, so the background stays as it was.
        if (activity == null)
            return;
        SessionInfo sessionInfo = getSessionInfo();
        if (sessionInfo == null)
            return;
        SimpleUserInfo anchorinfo = sessionInfo.getAnchorinfo();
        if (anchorinfo == null)
            return;
        String headPhoto = anchorinfo.getHeadPhoto();
        if (TextUtils.isEmpty(headPhoto))
            return;
        if(liveInfoView!=null)
            liveInfoView.setBackViewUrl(headPhoto, ImageManager.ImageType.SMALL);
    }

    private void showBackViewUrl(String path) {
        if (activity == null)
            return;
        if (TextUtils.isEmpty(path))
            return;
        if(liveInfoView!=null)
            liveInfoView.setBackViewUrl(path, ImageManager.ImageType.SMALL);
    }

    public void onMicInfoList(WebSocketMessageController.MicInfoListModel body) {
        // A body with an empty mic list resets the background; a null list then stops before the
        // overlay is told.
        if (body != null && EmptyUtils.isEmpty(body.micList)) {
            showDefaultBackground();
        }
        if (body == null || body.micList == null)
            return;
        if (isViewerAdded()) {
            viewerFragment.onMicInfoList(body);
        }
    }


    public SessionInfo getSessionInfo() {
        // Read from the singleton on each call, so it always reflects the last session saved
        // there.
        return LiveMicManager.getInstance().getSessionInfo();
    }

    private void verifyRoom() {
        Logger.log(TAG, " verifyRoom()");
        // The request is bound to the overlay fragment's lifecycle; success goes to
        // applySessionInfo and failure shows the error message or a fixed retry text.
        ApiClient.getInstance().getRoomService()
                .verifyRoom(getSessionInfo().getAnchorid(), getSessionInfo().getSessionid())
                .compose(RxTransformers.bindToLifecycle(viewerFragment))
                .subscribe(new ApiObserver2<SessionInfo>() {
                    @Override
                    public void onSuccess(SessionInfo sessionInfo) {
                        applySessionInfo(sessionInfo);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        String msg = e.getMessage();
                        ToastUtil.showLong(TextUtils.isEmpty(msg) ? "验证失败, 请点击重试!" : msg);
                    }
                });
    }

    /**
     * Order matters here. The fragment must still be added and attached, and the session goes into
     * LiveMicManager before connectWebSocket, which reads it back through getSessionInfo(). A
     * session that is not in live mode is saved and then ends the mic room through
     * onFinishMic(null).
     */
    private void applySessionInfo(SessionInfo sessionInfo) {
        if (!isAdded()) {
            return;
        }
        if (sessionInfo == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (!sessionInfo.isLiveMode()) {
            saveSessionInfo(sessionInfo);
            onFinishMic(null);
            return;
        }

        LiveMicManager.getInstance().setSessionInfo(sessionInfo);
        // Publishing is marked paused whenever this user is not in the mic list.
        LiveMicManager.getInstance().setPublishPaused(!sessionInfo.isInMicList());
        if (sessionInfo.curmicinfo != null && sessionInfo.curmicinfo.userinfo != null) {
            showBackViewUrl(sessionInfo.curmicinfo.userinfo.getHeadPhoto());
            LiveMicManager.getInstance().setMicInfo(sessionInfo.curmicinfo);
            if (sessionInfo.curmicinfo.isControlMic()) {
                // The current anchor id follows the mic holder only in control-mic mode; with no
                // mic holder it is reset to 0.
                LiveMicManager.getInstance().setCurLiveAnchorId(sessionInfo.curmicinfo.userinfo.userId);
            }
        } else {
            showDefaultBackground();
            LiveMicManager.getInstance().setCurLiveAnchorId(0);
        }
        saveSessionInfo(sessionInfo);
        // The URL and ids are read back from the manager, which holds the session saved just
        // above.
        connectWebSocket(getSessionInfo().getWs_url(), getSessionInfo().getAnchorid(), getSessionInfo().getSessionid());
        // This branch runs when the logged-in user holds the current mic: control-mic mode goes
        // straight to the publish view, otherwise a dialog is shown with the autoswitch setting.
        if (sessionInfo.curmicinfo != null
                && sessionInfo.curmicinfo.userinfo != null
                && sessionInfo.curmicinfo.userinfo.getUserId() == UserSession.getUserInfo().getUserId()
                && activity != null) {
            Logger.log(TAG, " 切换到推流，设置推流rtmp :" + sessionInfo.getRtmp().getPublishUrl());
            if (sessionInfo.curmicinfo.isControlMic()) {
                LiveMicManager.getInstance().setRtmp(sessionInfo.getRtmp());
                LiveMicManager.getInstance().showPublishView();
            } else {
                LiveMicManager.getInstance().showControlMicDialog(sessionInfo.curmicinfo.autoswitch, sessionInfo.getSessionid());
            }
        } else {
            // A follow state of 2 shows the kick_off_by_anchor message, stops the stream and
            // leaves after 1000 ms, so the message is visible before the activity closes.
            if (sessionInfo.getIsfollow() == 2) {
                ToastUtil.showRes(R.string.kick_off_by_anchor);
                if (streamController != null) {
                    streamController.stopPlayer();
                }
                micRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitRoom();
                    }
                }, 1000);
            } else {
                String newUrl = null;
                if (sessionInfo.getRtmp() != null) {
                    newUrl = sessionInfo.getRtmp().getSubscribeUrl();
                }
                String currentUrl = LivePlayer.getCurrentUrl();
                // reload the stream when the subscribe address differs from the one playing
                if (!EmptyUtils.isBlank(newUrl) && !newUrl.equals(currentUrl)) {
                    if (AppFlags.enabled) {
                        ToastUtil.showLong("播放地址有更新,重新加载");
                    }
                    if (streamController != null) {
                        streamController.updateSession(getSessionInfo());
                    }
                }
                viewerFragment.refreshAnchorInfo();
                pendingRestart = false;
                if (liveInfoView != null) {
                    // A landscape flag of 1 pauses the info view; any other value resumes it.
                    if (getSessionInfo() != null && getSessionInfo().getIscanlandscape() == 1) {
                        liveInfoView.pause();

                    } else {
                        liveInfoView.resume();
                    }
                }
                // Listeners hear that the session was verified and the room is ready only on this
                // normal viewing path.
                LocalBroadcastUtils.notifySessionVerified();
                LocalBroadcastUtils.notifyRoomReady();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, " onResume()");
    }

    private void connectWebSocket(String url, int anchorId, int sessionId) {
        if (activity != null) {
            // The websocket belongs to the host activity; with no host, nothing connects.
            activity.connectWebSocket(url, anchorId, sessionId);
        }
    }

    public boolean isPendingRestart() {
        return pendingRestart;
    }


    public boolean isNotLive() {
        if (getSessionInfo() != null) {
            // A null session counts as live, so this returns false.
            return "notlive".equals(getSessionInfo().getStatus());
        }
        return false;
    }

    private void releasePlayer() {
        if (streamController != null) {
            // The controller reference is dropped after it finishes, so startPlayer and the
            // message handlers stop reaching it.
            streamController.onFinish();
            streamController = null;
        }
        if (activity != null) {
            activity.releaseWebSocket();
        }
    }

    public void pauseViewer() {
        if (viewerFragment != null) {
            // Only the float layer is paused; the stream is left running.
            viewerFragment.pauseFloatLayer();
        }
    }

    public void resumeViewer() {
        if (viewerFragment != null) {
            // Resuming refreshes the anchor info rather than undoing the layer pause directly.
            viewerFragment.refreshAnchorInfo();
        }
    }

    private void saveSessionInfo(SessionInfo sessionInfo) {
        LiveMicManager.getInstance().setSessionInfo(sessionInfo);
    }

    public void stopVideoAndAnimation() {
        Logger.log(TAG, " stopVideoAndAnimation");
        if (streamController != null) {
            streamController.onFinish();
        }
        if (viewerFragment != null) {
            viewerFragment.releaseLayer();
        }
    }

    public void startPlayer() {
        // Returning early while the player is initializing or playing keeps repeated foreground
        // callbacks from restarting a running stream.
        if (streamController == null || streamController.isPlayerInitializing() || streamController.isPlayerPlaying()) {
            return;
        }
        if (getSessionInfo() != null) {
            streamController.startPlay(getSessionInfo().getRtmp());
        }
    }

    public void closePlayer() {
        if (streamController != null) {
            Logger.log(TAG, " closePlayer:" + streamController.hashCode());
            // The stream stops but the controller is kept, so startPlayer can restart it later.
            streamController.stopPlayer();
        }
    }

    private void exitRoom() {
        stopVideoAndAnimation();
        // Playback is stopped before finishing, and the finish is skipped when the activity is
        // already invalid.
        if (getActivity() != null && ActivityUtils.isActivityValid(getActivity())) {
            getActivity().finish();
        }
    }

    public static LivePlayer getPlayer() {
        // Static accessor for the shared player, which may be null before any fragment has built
        // its view.
        return player;
    }

    public static void setPlayer(LivePlayer p) {
        player = p;
    }

}
