/*
 * Runs the anchor side of an audio-only live room. It shows the room's audio background, manages
 * seated guests through beckoningController, and reacts to multi-live websocket messages. When
 * channel info arrives, it stops normal publishing and joins an OWT conference. Recorded audio
 * goes into a ring buffer, and the WebRTC frame generator callback drains that buffer every 10 ms.
 * The expected order is onChannelInfo, then switchToOwt, then joinOwtRoom, onJoined,
 * startOwtPublish and onPublished. A join failure or lost connection tears OWT down and falls back
 * to normal publishing through switchToNormalPublish.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.live.R;
import com.tortavio.songstudio.recorder.AudioDataCallback;
import com.tortavio.songstudio.recording.video.AudioStopCallback;
import com.tortavio.volley.error.VolleyError;
import com.google.gson.Gson;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.agora.listener.UserUpdateListener;
import com.obtara.easylive.live.controller.RoomIntroController;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.livemsg.AudioModeUtils;
import com.obtara.easylive.live.livemsg.BeckoningListener;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.live.publisher.owt.ByteRingBuffer;
import com.obtara.easylive.live.publisher.owt.FileVideoPublisher;
import com.obtara.easylive.live.publisher.owt.PublisherListener;
import com.obtara.easylive.live.publisher.owt.stat.VideoStats;
import com.obtara.easylive.live.publisher.view.LianmaiSheet;
import com.obtara.easylive.live.publisher.view.lyrics.VerbatimLrcView;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.model.live.AudioBgItem;
import com.obtara.easylive.model.live.LiveMenuItem;
import com.obtara.easylive.model.mc.ChannelInfo;
import com.obtara.easylive.model.mc.MCBaseResult;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.AudioAnchorOperatePopup;
import com.obtara.easylive.utils.CommonDialog;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsReporter;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.audio.AudioFrameGeneratorInterface;
import org.webrtc.audio.StatisticsCallbackInterface;

import owt.base.OwtError;
import owt.conference.ConferenceInfo;
import owt.conference.Publication;
import owt.conference.RemoteStream;

/**
 * The fragment is its own publisher listener, audio frame generator and statistics callback, so
 * switchToOwt passes this instance three times to FileVideoPublisher.
 */
public class LiveAudioAnchorFragment extends LiveAnchorFragment implements UserUpdateListener, BeckoningListener,
        PublisherListener, LianmaiSheet.LianmaiCloseListener, VerbatimLrcView.LyricLineChangeListener, AudioFrameGeneratorInterface, StatisticsCallbackInterface {
    /**
     * Used as the tag for Log and Logger, and also as the request tag of the readyMultiLive call
     * in onPublished.
     */
    private static final String logTag = "LiveAudioAnchorFragment";
    /**
     * Created lazily in updateSubtitle. onUserUpdated and onLianmaiClosed dereference it, so they
     * depend on updateSubtitle having run at least once.
     */
    private LianmaiSheet audioAnchorPanel;
    /**
     * Built once on first use in showOptions and reused afterwards; onDestroy dismisses it if it
     * exists.
     */
    private RoomIntroController optionsController;
    /**
     * Assigned in onViewReady. initData dereferences both images, so the view must be ready before
     * initData runs.
     */
    private ImageView audioBgImage;
    private ImageView audioBgForegroundImage;

    /**
     * Attached to the introduction entry that buildOptionItems appends to the room menu.
     */
    private View.OnClickListener introClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showOptions();
            dismissOptions();
        }
    };

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // On first creation there is no saved bundle, so the background already held by the
        // publisher is rendered unchanged.
        if (savedInstanceState != null) {
            publisher.setAudioBgItem((AudioBgItem) savedInstanceState.getSerializable("audioBg"));
        }
        publisher.getAudioBgItem().renderBigImage(liveActivity, audioBgImage);
        audioBgImage.setVisibility(View.VISIBLE);
        audioBgForegroundImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must stay identical to the one read back in initData.
        outState.putSerializable("audioBg", publisher.getAudioBgItem());
    }

    @Override
    public void refreshAnchorInfo() {
        super.refreshAnchorInfo();

        // The guest seat view is built only when the session exists and has audio mix enabled,
        // which is the flag onBeckoningStart turns on.
        if (getSessionInfo() != null && getSessionInfo().isAudiomixsupport()) {
            initAudioGuestView();
        }
    }

    @Override
    protected void onViewReady(View contentView, Bundle savedInstanceState) {
        super.onViewReady(contentView, savedInstanceState);

        audioBgImage = contentView.findViewById(R.id.iv_live_room_audio_live_bg);
        audioBgForegroundImage = contentView.findViewById(R.id.iv_live_room_audio_live_bg_foregrond);

        // onBeckoningStop restores this same float layer mode when the multi-live ends.
        setFloatLayerMode(2);

        // The debug overlay is enabled only for debuggable builds, as reported by
        // AppUtils.isAppDebug.
        initDebugView(AppUtils.isAppDebug());
    }

    @Override
    protected void ensureMiniPlayer(Song song) {
        super.ensureMiniPlayer(song);
        // The top offset comes from getPreviewRatio, so it follows the current audio mix flag of
        // the session.
        miniPlayer.attachTo(miniContainer, getPreviewRatio());
        bindSong(song);
        // Registering this fragment makes every lyric line change arrive at onLineChanged.
        miniPlayer.setLyricLineChangeCallback(this);
    }

    @Override
    public void onLineChanged(String path) {
        // While audio mix is active, lyric paths are not forwarded to the publisher. Outside it,
        // each new line path becomes the publisher's background path.
        if (getSessionInfo().isAudiomixsupport()) {
            return;
        }
        publisher.setBgPath(path);
    }

    @Override
    protected float getPreviewRatio() {
        // Returns a top margin dimension rather than a ratio. It uses the same lianmai and normal
        // dimensions as setMiniPlayerMargin, truncated to int before being widened back to float.
        boolean islianmai = getSessionInfo().isAudiomixsupport();
        return (int)ResourceUtils.getDimension(islianmai ?
                R.dimen.audio_miniplayer_topmargin_lianmai : R.dimen.audio_miniplayer_topmargin_normal);
    }

    @Override
    protected void onRecordStart() {
        // Passing true mutes every seated guest while recording; onRecordStop passes false to
        // unmute them again.
        updateAllUsers(true);
    }

    /**
     * Visits each seat and skips empty ones, which hold userid 0. A null seat list does nothing.
     * For example, with seats holding userids 0 and 42, only user 42 reaches setUserAudioState.
     */
    private void updateAllUsers(boolean state) {
        if (beckoningController.getSeatUsers() != null) {
            for (MCUser u : beckoningController.getSeatUsers()) {
                if (u.userid != 0) {
                    setUserAudioState(u, state);
                }
            }
        }
    }

    @Override
    protected void onRecordStop() {
        updateAllUsers(false);
    }

    @Override
    protected void initOperationView() {
        super.initOperationView();

        // PK is hidden with INVISIBLE so its slot keeps its space, while its badge and the video
        // effect button are removed with GONE.
        bottomLayout.findViewById(R.id.live_anchor_opt_pk).setVisibility(View.INVISIBLE);
        bottomLayout.findViewById(R.id.live_anchor_opt_pk_badgeview).setVisibility(View.GONE);

        bottomLayout.findViewById(R.id.live_anchor_opt_videoeffect).setVisibility(View.GONE);

        View audioEffectButton = bottomLayout.findViewById(R.id.live_anchor_opt_audioeffect);
        audioEffectButton.setVisibility(View.VISIBLE);
        // The audio effect button reuses the song click listener from the base fragment.
        audioEffectButton.setOnClickListener(onSongClickListener);
    }

    @Override
    protected void onFollowStateChanged(boolean isFollowed) {
        // The follow state itself is ignored here; the lianmai entry is simply shown on every
        // change.
        lianmaiView.setVisibility(View.VISIBLE);
    }

    @Override
    public <T> boolean dispatch(int what, T data) {
        // The beckoning dispatcher gets the first chance at each message. Because of the
        // short-circuit, super.dispatch runs only when that dispatcher returns false.
        return liveStreamListener.dispatch(what, data) || super.dispatch(what, data);
    }

    /**
     * Built with this fragment as its listener, so the beckoning messages it handles come back to
     * the onBeckoning methods below.
     */
    private BeckoningListener.BeckoningDispatcher liveStreamListener = new BeckoningListener.BeckoningDispatcher(this);

    @Override
    public void onBeckoningStart() {
        onLog("onReceiveMLEnable()");

        // The audio mix flag is set first, so refreshMiniPlayer, initAudioGuestView and later
        // getPreviewRatio and onLineChanged calls all see lianmai mode.
        getSessionInfo().setAudiomixsupport(true);
        refreshMiniPlayer(true);
        initAudioGuestView();
    }

    @Override
    public void onBeckoningStop() {
        onLog("onReceiveMLDisable()");
        // The flag is cleared and the seats are reset before refreshMiniPlayer(false) runs, so its
        // seat-empty check reads the state after the reset.
        getSessionInfo().setAudiomixsupport(false);
        beckoningController.reset();
        updateChatLayout(false);
        setFloatLayerMode(2);
        refreshMiniPlayer(false);
        releaseAgora();
    }

    @Override
    public void onBeckoningCleanUp(WebSocketMessageController.BeckoningCleanUpMessage bcm) {
        chatController.onBeckoningCleanUp(bcm);
        // The chat controller sees every cleanup message, but heartbeats are cleared only for this
        // room's session id.
        if (bcm.sessionid == getSessionInfo().getSessionid()) {
            beckoningController.clearHeartbeats();
        }
    }

    @Override
    public void onBeckoning(WebSocketMessageController.BeckoningMessage bm) {
        chatController.onBeckoning(bm);
        // Heartbeats from other sessions reach the chat only; just this session's messages update
        // the seat heartbeats.
        if (bm.sessionid == getSessionInfo().getSessionid()) {
            beckoningController.updateHeartbeat(bm);
        }
    }

    /**
     * Three outcomes are possible. On start, the mini player gets the lianmai margin. On stop with
     * any seat still occupied, it gets the normal margin. On stop with all seats empty, it is
     * detached through attachTo(null, 0).
     */
    private void refreshMiniPlayer(boolean isStart) {
        if (isStart) {
            setMiniPlayerMargin(true);
        } else {
            if (!beckoningController.isSeatsEmpty()) {
                setMiniPlayerMargin(false);
            } else {
                if (miniPlayer != null)
                    miniPlayer.attachTo(null, 0);
            }
        }
    }

    private void setMiniPlayerMargin(boolean islianmai) {
        if (miniPlayer != null) {
            // The cast assumes the mini player sits inside a RelativeLayout.
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) miniPlayer.getLayoutParams();
            lps.topMargin = (int) ResourceUtils.getDimension(islianmai ?
                    R.dimen.audio_miniplayer_topmargin_lianmai : R.dimen.audio_miniplayer_topmargin_normal);
            miniPlayer.setLayoutParams(lps);
        }
    }

    @Override
    public void onMlLeaveChannel(WebSocketMessageController.MLLeaveChannelMessage mlm) {
        // The order is: base handling, then notifying the publisher fragment, then clearing the
        // seat, then checking emptiness. With two guests, one leaving only clears that seat. When
        // the last guest leaves, finishMultilive runs.
        super.onMlLeaveChannel(mlm);
        onLog("onReceiveMLLeaveChannel:" + mlm.userid);
        notifyLeaveChannel(mlm);

        beckoningController.clearUserSeat(mlm.userid);
        if (beckoningController.isSeatsEmpty()) {
            finishMultilive();
        }
    }

    private void notifyLeaveChannel(WebSocketMessageController.MLLeaveChannelMessage mlm) {
        publisherFragment.onChannelLeft(mlm);
    }

    @Override
    public void onMlJoinChannel(WebSocketMessageController.MLJoinChannelMessage mlm) {
        onLog("onReceiveMLJoinChannel:" + mlm.userid);
        super.onMlJoinChannel(mlm);
        // The seat entry is rebuilt from the join message, including its position and heartbeat
        // value, and replaces whatever updateSeat held for that user.
        MCUser user = new MCUser(mlm.userid, mlm.nickname, mlm.headphoto, mlm.position);
        user.heartbeatvalue = mlm.heartbeatvalue;
        beckoningController.updateSeat(user);
    }

    private void showOptions() {
        if (optionsController == null) {
            optionsController = new RoomIntroController(this, getSessionInfo());
        }
        optionsController.show();
    }

    /**
     * Registered through publisher.startAudioUpload in switchToOwt. Each recorded buffer is
     * appended in full to audioFrameBuffer, which GenerateFramesForNext10Ms drains.
     */
    private AudioDataCallback audioDataCallback = new AudioDataCallback() {
        @Override
        public void dataCallback(byte[] buffer, long size) {
            audioFrameBuffer.write(buffer);
        }
    };

    /**
     * Shared between the recorder callback (writer) and the frame generator (reader). It is
     * cleared in onLianmaiPause so a later lianmai does not start with leftover audio.
     */
    private ByteRingBuffer audioFrameBuffer = new ByteRingBuffer();

    @Override
    public void onItemAction(View v, MCUser user, List<MCUser> users) {
        // Empty seats (userid 0) and null users open no menu.
        if (user == null || user.userid == 0) return;
        // Kick routes to kickUser, and seat clicks route to muteUser with the seat position passed
        // as the mute status. The mute callback does nothing.
        AudioAnchorOperatePopup.AnchorActionListener listener = new AudioAnchorOperatePopup.AnchorActionListener() {
            @Override
            public void onMuteClicked(MCUser user) {
            }

            @Override
            public void onKickClicked(MCUser user) {
                kickUser(user.userid);
            }

            @Override
            public void onSeatClicked(MCUser user, int position) {
                muteUser(user, position);
            }
        };
        // The action listener is installed before the menu is shown, so the menu opens already
        // wired to it.
        publisherFragment.showUserMenu(getSessionInfo(), listener);
        publisherFragment.showMenuForUser(user, v, true, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: dismiss the options sheet, hide any loading dialog, and leave OWT and
        // release the publisher only if lianmai is active. Audio focus is always abandoned.
        if (optionsController != null) optionsController.dismiss();

        hideLoadingDialogOnUiThread();
        if (isLianmaiActive()) {
            exitOwt();
            if (publisher != null) {
                publisher.release();
            }
        }
        AudioModeUtils.abandonAudioFocus(getContext());
    }

    /**
     * Ends the multi-live of a seated guest (kick from the seat). The seat itself is cleared when
     * the server's ML leave-channel message arrives.
     */
    private void kickUser(final int userId) {
        // A userid of 0 marks an empty seat, so no request is sent for it. The result is only
        // logged, and errors surface through enableErrorToast.
        if (userId == 0 || getSessionInfo() == null) return;
        ApiClient.getInstance().getMultiLiveApi().endMultiLive(this, getSessionInfo().getSessionid(),
                getSessionInfo().getAnchorid(), userId, new ApiResponseListener<String>() {
                    @Override
                    public void handleResult(String result, VolleyError error) {
                        Logger.log(logTag, "kick endMultiLive:" + result);
                    }
                }.enableErrorToast());
    }

    public void muteUser(final MCUser user, final int muteStatus) {
        // Local state changes only when the server answers with code 0. For example, muteStatus 1
        // with code 0 sets user.muteStatus to 1 and calls setUserAudioState with muted true; any
        // other status unmutes.
        if (user.userid == 0) return;
        ApiClient.getInstance().getMultiLiveApi().muteMultiLive(
                this,
                user.userid,
                muteStatus,
                getSessionInfo().getSessionid(),
                getSessionInfo().getAnchorid(), new ApiResponseListener<MCBaseResult>() {

                    @Override
                    public void handleResult(MCBaseResult result, VolleyError error) {
                        if (result != null && result.code == 0) {
                            Logger.log(logTag, "muteMultiLive:" + result.code + "," + result.msg);
                            user.muteStatus = muteStatus;
                            LiveAudioAnchorFragment.this.setUserAudioState(user, muteStatus == 1);
                        }
                    }
                }.enableErrorToast());
    }

    protected void setUserAudioState(MCUser u, boolean muted) {
        // The Agora engine is muted or unmuted only when isStreamReady is true; otherwise no
        // engine change is applied.
        if (isStreamReady()) {
            agoraEngine.muteUser(u.userid, muted);
        } else {
            isLianmaiActive();
        }
    }

    @Override
    protected void buildOptionItems() {
        super.buildOptionItems();

        // The introduction entry is appended after the base items, so it appears last in the menu.
        optionItems.add(new LiveMenuItem(R.drawable.el_live_room_opt_introduction_icon, R.string.live_room_opt_audio_introduction, introClickListener));
    }

    @Override
    protected void updateSubtitle() {
        super.updateSubtitle();
        // The panel is built once, with Agora events and its close callback routed to this
        // fragment, and is then shown again for the current session on every subtitle update.
        if (audioAnchorPanel == null) {
            audioAnchorPanel = new LianmaiSheet(liveActivity);
            audioAnchorPanel.forwardAgoraEvent(this);
            audioAnchorPanel.setCloseListener(this);
        }
        audioAnchorPanel.showFor(getSessionInfo());
    }

    @Override
    public void onUserUpdated(MCUser u) {
        // Dismisses the lianmai panel before showing the chat error for the updated user's id.
        audioAnchorPanel.dismiss();
        showChatError(u.userid);
    }

    @Override
    public void onMlCloseChannel(WebSocketMessageController.MLCloseChannelMessage mlm) {
        Log.d(logTag, "onReceiveMLCloseChannel");
        onLog("onReceiveMLCloseChannel:" + mlm.userid);
        // OWT is left before the base handler runs and before the seats are reset.
        if (isLianmaiActive()) {
            exitOwt();
        }
        super.onMlCloseChannel(mlm);
        beckoningController.resetSeats();
    }

    @Override
    public void onMlMute(WebSocketMessageController.MLMuteMessage mlm) {
        onLog("onReceiveMuteLiver:" + mlm.targetid);
        if (mlm != null)
            beckoningController.onMuteStatusChanged(mlm); //处理静音信息
    }

    @Override
    public void onMlRejectConnect(WebSocketMessageController.MLRejectConnectMessage mlm) {
        // The multi-live is finished only if at least one seat is occupied, and this happens
        // before the base rejection handling.
        if (!beckoningController.isSeatsEmpty()) {
            finishMultilive();
        }
        super.onMlRejectConnect(mlm);
    }

    @Override
    public void onLianmaiClosed() {
        // Three paths are possible. If the layer is stopped, the song download is cancelled and
        // the server is told to finish. If lianmai is active, OWT is exited first and then the
        // server is told to finish. Otherwise, the panel is stopped locally with no request. In
        // both server paths, stopLianmai runs whatever error the callback receives.
        if (stopLayer()) {
            cancelSongDownload();
            ApiClient.getInstance().getMultiLiveApi().finishMultiLive(this, getSessionInfo().getSessionid(), getSessionInfo().getAnchorid(), new ApiResponseListener<String>() {
                @Override
                public void handleResult(String result, VolleyError error) {
                    audioAnchorPanel.stopLianmai();
                }
            });
        } else if (isLianmaiActive()) {
            exitOwt();
            ApiClient.getInstance().getMultiLiveApi().finishMultiLive(this, getSessionInfo().getSessionid(), getSessionInfo().getAnchorid(), new ApiResponseListener<String>() {
                @Override
                public void handleResult(String result, VolleyError error) {
                    audioAnchorPanel.stopLianmai();
                }
            });
        } else {
            audioAnchorPanel.stopLianmai();
        }
    }

/* Agora callback */

    @Override
    public void onAgoraError(int err) {
        super.onAgoraError(err);
    }

    @Override
    public void onAudioPublished() {
        super.onAudioPublished();

        // Once audio is published, the channel is reconnected.
        reconnectChannel();
    }

    @Override
    public void onUserJoined(int uid) {
        super.onUserJoined(uid);
        if (agoraEngine != null) {
            // Every remote user who joins is explicitly unmuted, as long as the engine exists.
            agoraEngine.muteRemoteAudio(uid, false);
        }
    }

    @Override
    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        super.onAudioVolume(speakers, totalVolume);
        // Forwards just the speaker array to the single-argument overload inherited from the base
        // class.
        onAudioVolume(speakers);
    }

    @Override
    public void onMixVolume(int volume) {
        super.onMixVolume(volume);
        agoraEngine.setMixVolume(volume);
    }

    /* lianmai */

    private boolean isStreamReady() {
        // Delegates to stopLayer, the same check onLianmaiClosed uses to pick its first branch.
        return stopLayer();
    }

    private void switchToOwt(ChannelInfo info) {
        showDebugInfo("正在切换到owt环境");
        // The switch happens only when the normal publisher is currently publishing; otherwise
        // this call does nothing.
        if (publisher != null && publisher.isPublishing()) {
            showLoadingDialog();
            // The stop listener is installed before stopPublishing is called, so the stop
            // notification reaches it.
            publisher.setStopListener(new PublishStudio.PublishStopListener() {
                @Override
                public void onStudioStopped() {
                    Logger.log(logTag, "stopPublishSuccess()");
                    // If the activity is no longer valid, the switch is abandoned before any audio
                    // upload or OWT setup starts.
                    if (!ActivityUtils.isActivityValid(liveActivity))
                        return;
                    // Starts feeding recorded audio into the ring buffer before the OWT publisher
                    // that will read it is created.
                    publisher.startAudioUpload(audioDataCallback);
                    publisherController = new FileVideoPublisher(liveActivity, LiveAudioAnchorFragment.this, LiveAudioAnchorFragment.this, LiveAudioAnchorFragment.this, info);
                    joinOwtRoom();
                    // The listener is cleared so a later stop does not build a second OWT
                    // publisher.
                    publisher.setStopListener(null);
                }

                @Override
                public void onPreviewStopped() {

                }
            });
            publisher.stopPublishing();
            // Resets the publisher's audio retry state right after stopping the normal publish.
            publisher.resetAudioRetry();
        }
    }

    /**
     * Null-guarded. A successful join leads to onJoined, which calls startOwtPublish.
     */
    void joinOwtRoom() {
        if (publisherController != null) {
            publisherController.joinRoom();
        }
    }

    void startOwtPublish() {
        if (publisherController != null) {
            publisherController.startPublish();
        }
    }

    private void switchToNormalPublish() {
        showDebugInfo("正在切换到普通推流环境");
        Log.d(logTag, "change to normal publish");
        AtomicInteger integer = new AtomicInteger();
        // The counter lives in an AtomicInteger because the lambda cannot reassign a local
        // variable. The first callback only logs 1. The second callback raises it to 2 and
        // restarts normal publishing. A third callback would reach 3, so the restart happens only
        // once.
        publisher.stopAudioRecording((AudioStopCallback) () -> {
            integer.getAndIncrement();
            Log.d(logTag, "audio stop callback:" + integer.get());
            // proceed once the second stop callback arrives
            if (2 == integer.get()) {
                hideLoadingDialogOnUiThread();
                publisher.refreshHeadset();
                publisher.setAgoraPublishing(false);

                // The restart is scheduled only while the app is in the foreground. It runs 500 ms
                // later and is skipped if the fragment has been detached by then.
                if (ActivityTracker.isForeground()) {
                    SerializableUtils.postDelayed(() -> {
                        if (!isAdded()) return;
                        publisher.startPublish();
                        showDebugToast("普通推流成功");
                    }, 500);
                }
            }
        });
    }

    private void releaseOwtPublisher() {
        if (publisherController != null) {
            // Nulling the field makes isLianmaiActive return false from then on.
            publisherController.destroyEngine();
            publisherController = null;
        }
    }

    /**
     * Stops the OWT controller but keeps the reference; releaseOwtPublisher is what destroys and
     * clears it. The mini player is detached in a posted task.
     */
    private void exitOwt() {
        showDebugInfo("正在退出owt");
        onLog("exitOwt()");
        onToggleLayer(false);
        if (publisherController != null) {
            publisherController.stop();
        }

        SerializableUtils.post(() -> {
            if (miniPlayer != null) {
                miniPlayer.attachTo(null, 0);
            }
        });
    }

    @Override
    public void onJoined(ConferenceInfo info) {
        showDebugToast("加入owt成功");
        startOwtPublish();
        // Once in the room, publishing starts and the audio mode is adjusted for a plugged
        // headset.
        AudioModeUtils.updateForHeadset(getContext());
    }

    @Override
    public void onPublished(Publication publication) {
        hideLoadingDialogOnUiThread();
        // Marks the anchor as living before the multi-live ready request is sent.
        AudioPublisherState.startLiving();

        showDebugToast("Owt推流成功");

        // readyMultiLive needs both a session and a connected user; without either, only the local
        // state changes.
        if (getSessionInfo() == null || connectUser == null) return;

        ApiClient.getInstance().getMultiLiveApi().readyMultiLive(logTag, getSessionInfo().getSessionid(), getSessionInfo().getAnchorid(),
                connectUser.userid, new ApiResponseListener<BaseCommonResponse>() {

                    @Override
                    public void handleResult(BaseCommonResponse response, VolleyError error) {
                        // Only a non-null response with a nonzero code shows the server's message.
                        // A null response or code 0 stays silent.
                        if (EmptyUtils.isNotNull(response) && response.code != 0) {
                            DialogUtils.showMessage(liveActivity, response.msg);
                        }
                    }
                });
    }

    @Override
    public void onConnectionLost() {
        hideLoadingDialogOnUiThread();
        AudioPublisherState.stopLiving();

        // After 500 ms the OWT publisher is released even if the fragment is detached, but the
        // fallback to normal publishing happens only while it is still added.
        SerializableUtils.postDelayed(() -> {
            releaseOwtPublisher();
            if (isAdded()) {
                switchToNormalPublish();
            }
        }, 500);
        showDebugToast("成功退出owt环境");
    }

    @Override
    public void onActiveSpeakersChanged(List<Integer> activeSpeakers) {
        updateSpeakers(activeSpeakers);
    }

    @Override
    public int GenerateFramesForNext10Ms(byte[] audio_data, long bytes_per_10_ms) {
        // By default the full requested size is returned and audio_data is left untouched. This
        // covers both inactive lianmai and disabled audio.
        int length = (int) bytes_per_10_ms;

        // isLianmaiActive guarantees publisherController is non-null before isAudioEnabled is called.
        if (isLianmaiActive() && publisherController.isAudioEnabled()) {
            // Returns the number of bytes actually read from the ring buffer. For example, if 1920
            // bytes are requested and 960 are buffered, it returns 960 and logs the shortfall.
            length = audioFrameBuffer.read(audio_data);
            if (length != bytes_per_10_ms) {
                Log.e(logTag, "get bytes:" + length + ", need " + bytes_per_10_ms);
            }
        }
        return length;
    }

    @Override
    public int GetSampleRate() {
        // The sample rate is taken from the publisher that records the audio, so the generator is
        // told the same rate the recorder uses.
        return publisher.getSampleRate();
    }

    @Override
    protected void onChannelInfo(ChannelInfo info) {
        if (info != null) {
            switchToOwt(info);
        }
    }

    @Override
    protected boolean isLianmaiActive() {
        return publisherController != null && publisherController.isPublishing();
    }

    /**
     * Lianmai start passes false (unmuted); onLianmaiPause passes true.
     */
    @Override
    protected void onLianmaiStart() {
        updateAllUsers(false);
    }

    @Override
    protected void onLianmaiPause() {
        updateAllUsers(true);
        audioFrameBuffer.clear();
    }

    @Override
    public void onHeadsetPlug(Context context, boolean isHeadsetPlugged) {
        super.onHeadsetPlug(context, isHeadsetPlugged);

        if (isLianmaiActive()) {
            AudioModeUtils.setAudioMode(context, isHeadsetPlugged);
        }
    }

    @Override
    public int GetChannelNumber() { return 2; }

    @Override
    public void onVideoStatisticsCallback(String json) {
        Log.d(logTag, "onVideoStatisticsCallback:" + json);
        parseVideoStatJson(json);
    }

    /**
     * The parsed stats are only logged back out as JSON. Any parse exception is caught and logged,
     * so a malformed payload never propagates.
     */
    private void parseVideoStatJson(String json) {
        try {
            VideoStats result = new Gson().fromJson(json, VideoStats.class);
            Log.d(logTag, "parseVideoStatJson result:" + new Gson().toJson(result));
        } catch (Exception e) {
            Log.d(logTag, Log.getStackTraceString(e));
        }
    }

    @Override
    public void onAudioStatisticsCallback(String json) {
        Log.d(logTag, "onAudioStatisticsCallback:" + json);
        // Raw audio statistics are uploaded together with the current session.
        StatsReporter.uploadStats(getSessionInfo(), json);
    }

    @Override
    public void onJoinFailed(OwtError error) {
        hideLoadingDialogOnUiThread();
        showDebugToast("加入owt房间失败啦");
        exitOwt();
        releaseOwtPublisher();
        AudioPublisherState.stopLiving();

        if (isAdded()) {
            switchToNormalPublish();
        }
    }

    @Override
    public void onError(OwtError error) {
        hideLoadingDialogOnUiThread();
        if (error != null) {
            showDebugToast("推流失败" + error.errorMessage);
        }
        resetLinkError();
    }

    /**
     * Clearing the dialog reference after the cancel request lets the next peer disconnect show a
     * fresh dialog.
     */
    protected void resetLinkError() {
        requestLinkCancel();
        linkErrorDialog = null;
    }

    @Override
    public void onSubscribeFailed(OwtError error) {
        if (error != null) {
            showDebugToast(error.errorMessage);
        }
        resetLinkError();
    }

    @Override
    public void onRemoteStreamAdded(RemoteStream remoteStream) {

    }

    @Override
    public void onPeerDisconnected() {
        // The dialog is shown through a posted task rather than directly inside this callback.
        SerializableUtils.post(() -> showLinkErrorDialog());
    }

    private CommonDialog linkErrorDialog;

    /**
     * Only one link error dialog exists at a time. While the field is set, further disconnects
     * show nothing until the confirm button calls resetLinkError.
     */
    private void showLinkErrorDialog() {
        if (linkErrorDialog == null) {
            linkErrorDialog = DialogUtils.showConfirmDialog(liveActivity, "链接异常", "",
                    false, (DialogInterface.OnClickListener)(localDialogInterface, i) -> {
                        resetLinkError();
                    });
        }
    }

    private void requestLinkCancel() {
        // Without a session there is nothing to finish, so no request is sent.
        if (getSessionInfo() == null)
            return;

        // The response is ignored; the request is sent only to finish the multi-live on the
        // server.
        ApiClient.getInstance().getMultiLiveApi().finishMultiLive(this, getSessionInfo().getSessionid(), getSessionInfo().getAnchorid(), new ApiResponseListener<String>() {
            @Override
            public void handleResult(String result, VolleyError error) {
            }
        });
    }

    @Override
    protected void releaseAgora() {
        // With no session, the entry point keeps its current layout.
        if (getSessionInfo() == null) return;

        if (entryPointContainer != null) {
            // The entry point is moved 10 dp in from the right and aligned to the top of the chat
            // area. The BELOW and ALIGN_PARENT_LEFT rules are removed so they do not conflict with
            // the new anchoring.
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) entryPointContainer.getLayoutParams();
            lps.topMargin = SizeUtils.dip2px(10);
            lps.rightMargin = SizeUtils.dip2px(10);
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lps.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_base_rl);
            lps.removeRule(RelativeLayout.BELOW);
            lps.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            entryPointContainer.setLayoutParams(lps);
        }
    }

    @Override
    public void onSessionEnd() {
    }

    /**
     * The PK handlers from here through onPkInvitationUpdate have empty bodies, so PK messages
     * have no effect in the audio room.
     */
    @Override
    public void onPkPrepare(WebSocketMessageController.PkPrepareMsg msg) {
    }

    @Override
    public void onPkCancelRestart(WebSocketMessageController.PkCancelRestartMsg msg) {
    }

    @Override
    public void onPkStart(WebSocketMessageController.PkStartMsg msg) {
    }

    @Override
    public void onPkAnchorScore(WebSocketMessageController.PkAnchorScoreMsg msg) {
    }

    @Override
    public void onUsePkPunishProp(WebSocketMessageController.UsePKPunishPropMsg msg) {
    }

    @Override
    public void onPkAsyncPassTime(WebSocketMessageController.PKAsyncPassTimeMsg msg) {
    }

    @Override
    public void onPkGiveUp(WebSocketMessageController.PkGiveUpMsg msg) {

    }

    @Override
    public void onPkEndPunish(WebSocketMessageController.PkEndPunishMsg msg) {

    }

    @Override
    public void onPkEnd(WebSocketMessageController.PkEndMsg msg) {

    }

    @Override
    public void onPkInvitationUpdate(WebSocketMessageController.PKInvitationUpdateMsg msg) {

    }

    @Override
    protected boolean isRecordingBlocked() {
        // Always returns false, so this fragment never blocks recording.
        return false;
    }

    @Override
    public void onStopped() {
    }

}
