/*
 * Drives one live-stream player built on ELPlayerController. The public calls (startPlayback,
 * restartPlayback, stopPlayback, pausePlayback) only set state and hand a PlayAction,
 * RestartAction, RetryAction or StopAction to a TaskExecutor. Those actions call init, retry or
 * stopPlay on the controller, and the callbacks flip the shared started, paused and restarting
 * flags. A play request is therefore ignored while started is true, until a stop callback clears
 * it. Controller callbacks for the first frame, SEI data, size, fps, decode errors and completion
 * decide when the attached PlayerView is shown or hidden and when playback restarts. Audio focus
 * is requested on construction and start and abandoned by stopPlayback, pausePlayback and
 * setStopListener.
 */
package com.obtara.easylive.live.receiver.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.blankj.utilcode.util.Utils;
import com.tortavio.songstudio.video.player.ELPlayerController;
import com.tortavio.songstudio.video.player.OnInitializedCallback;
import com.tortavio.songstudio.video.player.OnStoppedCallback;
import com.google.gson.Gson;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.live.agora.StreamListener;
import com.obtara.easylive.live.receiver.player.exception.VideoException;
import com.obtara.easylive.model.CommonPullConfigs;
import com.obtara.easylive.model.Rtmp;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.mc.SeiData;
import com.obtara.easylive.model.mc.SeiRegion;
import com.obtara.easylive.net.network.NetworkMonitor;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LivePlayer extends ELPlayerController {

    private static final String TAG = LivePlayer.class.getSimpleName();

    /**
     * Set true only when init or retry reports CONNECT_SUCESS, and set back to false in the stop
     * callbacks. PlayAction and RetryAction return at once while it is true.
     */
    private volatile boolean started = false;

    private volatile boolean paused = false;

    /**
     * True from the moment a stop or restart calls stopPlay until that call's onStopped callback
     * runs. It is exposed through isRestarting.
     */
    private volatile boolean restarting = false;

    /**
     * -1 means no user is set, which is what isUserIn tests. It is compared against SEI region
     * uids and reset to -1 by showVideo and by both stop callbacks.
     */
    private int userId = -1;

    private int sessionId;

    private int anchorId;

    private SessionInfo sessionInfo;

    private Rtmp rtmp;
    private OnStopListener stopListener;

    private StreamListener agoraListener;

    /**
     * Set by the first SEI frame in which a set user is absent from every region. The next such
     * frame calls showVideo, which clears it again.
     */
    private boolean seiPending;

    /**
     * Records that showVideo ran, so setPlayerView can repeat it for a view attached later. Each
     * play, retry and stop action clears it.
     */
    private boolean viewShown;

    /**
     * Counts videoDecodeException calls. handleDecodeError resets it to 0 each time it triggers a
     * restart.
     */
    private int retryCount = 0;

    /**
     * Static, so it holds the URL last chosen by any instance's PlayAction, including an empty
     * one.
     */
    private static String currentUrl = "";

    /**
     * Keeps onCompletion from acting more than once per connection. Each successful connect resets
     * it.
     */
    private boolean completionHandled = false;

    /**
     * Each action is created once and reused, so submitting the same kind twice hands the
     * dispatcher the same object.
     */
    private PlayAction playAction = new PlayAction();
    private StopAction stopAction = new StopAction();
    /**
     * The silent stop used by pausePlayback. It resets the same state as stopAction but never
     * hides the view.
     */
    private StopAction pauseAction = new StopAction(true);
    private RestartAction restartAction = new RestartAction();
    private RetryAction retryAction = new RetryAction();

    /**
     * Holds the player id of the last statistics call that passed the duplicate check, not a time
     * value.
     */
    private long lastStatisticsTime = 0l;

    private AudioManager audioManager;

    private PlayerView playerView;

    /**
     * Implemented by the UI that renders the stream. The player may have none attached, so every
     * call into it is guarded by a null check.
     */
    public interface PlayerView {
        void setUnmuteCallback(UnmuteCallback callback);

        boolean isReady();

        void hide();

        void onSizeChanged(int videoWidth, int videoHeight);

        void onFpsChanged(int fps, int currentFps);

        void onPlaybackReady();
    }

    /**
     * Told the current URL each time showVideo runs.
     */
    public interface UrlCallback {
        void onUrlChanged(String url);
    }

    private UrlCallback urlCallback;

    public interface UnmuteCallback {
        void onUnmute();
    }

    private UnmuteCallback unmuteCallback;

    /**
     * Told each time the player view unmutes the audio, that is once the stream really plays.
     */
    public void setUnmuteCallback(UnmuteCallback callback) {
        this.unmuteCallback = callback;
    }

    /**
     * Called at most once, after the next completed stop, and then cleared.
     */
    public interface OnStopListener {
        void onStop();
    }

    /**
     * Last size from viewStreamMetaCallback, replayed to a view attached later. Both stay 0 until
     * metadata arrives.
     */
    private int videoWidth;
    private int videoHeight;

    private TaskExecutor dispatcher;

    public class PlayAction extends NamedRunnable {
        private PlayAction() {
            super("PLAY");
        }

        @Override
        public void execute() {
            Logger.debug(TAG,LivePlayer.this.hashCode()+"  " + taskName + " action : started->" + started + " paused->" + paused );
            // A second play request while connected does nothing. Switching streams goes through
            // RestartAction, which stops first so this check passes.
            if (started) {
                return;
            }
            try {
                viewShown = false;
                hideView();
                String rtmpUrl = rtmp.getSubscribeUrl();
                // Stored before the empty check, so getCurrentUrl can return an empty string after
                // a failed start.
                LivePlayer.currentUrl = rtmpUrl;
                if(TextUtils.isEmpty(rtmpUrl)){
                    Logger.debug(TAG+" url null");
                    return;
                }
                // Without network the action simply returns; nothing here schedules another
                // attempt.
                if (!NetworkMonitor.isNetworkAvailable()) {
                    return;
                }
                // started is set only inside the callback, not when init returns.
                LivePlayer.this.init(rtmpUrl,null,
                        getMaxAnalyzeDuration(),
                        getProbeSize(),
                        isFpsProbeEnabled(),
                        getMinBufferDuration(),
                        getMaxBufferDuration(),
                        new OnInitializedCallback() {
                            @Override
                            public void onInitialized(OnInitialStatus status) {
                                Logger.debug(TAG,"onInitialized, status="+status.name()+", "+isUserIn()+", "+LivePlayer.this.hashCode()+"  " + taskName);
                                switch (status) {
                                    case CONNECT_SUCESS:
                                        // Re-arms onCompletion handling for the new connection.
                                        completionHandled = false;
                                        started = true;
                                        paused = false;
                                        notifyPlaybackReady();
                                        break;
                                    case CONNECT_FAILED:
                                        Logger.debug(TAG,"onInitialized start fail");
                                        // A failed first connect queues one RetryAction and
                                        // reports the resolved server address.
                                        startRetry();
                                        reportSubscribeAddress();
                                        break;
                                }
                            }
                        });
                // Runs after init on every attempt, so audio-only sessions (livetype 2) keep their
                // video muted.
                updateVideoMute();
            } catch (Exception e) {
                Logger.debug(TAG," play action exception : " + e.getMessage());
            }
        }

        private void startRetry() {
            dispatchRetry();
        }
    }

    private void dispatchRetry() {
        dispatcher.submitTask(retryAction);
    }

    public class RetryAction extends NamedRunnable {

        private RetryAction() {
            super("RETRY");
        }

        @Override
        public void execute() {
            Logger.debug(TAG, taskName + " action : started->" + started + " paused->" + paused);
            // Same guard as PlayAction: a retry that arrives after a successful reconnect is
            // dropped.
            if (started) {
                return;
            }
            try {
                viewShown = false;
                String rtmpUrl = rtmp.getSubscribeUrl();
                if (TextUtils.isEmpty(rtmpUrl)) {
                    // Thrown only so the catch below logs it and ends the retry.
                    throw new VideoException(1, "url null");
                }
                Logger.debug(TAG, taskName + " action : rtmp->" + rtmpUrl);
                if (!NetworkMonitor.isNetworkAvailable()) {
                    return;
                }
                Logger.debug(TAG, taskName + " action : init");
                // Retries only while a view is attached.
                if (playerView == null) {
                    return;
                }
                Logger.debug(TAG," retry suburl:" + rtmpUrl);
                SerializableUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast("链接出问题了，正在尝试重新链接");
                    }
                });
                hideView();
                // Uses the same stream settings as PlayAction, but calls retry instead of init.
                LivePlayer.this.retry(rtmpUrl,null,
                        getMaxAnalyzeDuration(),
                        getProbeSize(),
                        isFpsProbeEnabled(),
                        getMinBufferDuration(),
                        getMaxBufferDuration(),
                        new OnInitializedCallback() {
                            @Override
                            public void onInitialized(OnInitialStatus status) {
                                switch (status) {
                                    case CONNECT_SUCESS:
                                        completionHandled = false;
                                        Logger.debug(TAG, taskName + " action : started");
                                        started = true;
                                        paused = false;
                                        notifyPlaybackReady();
                                        break;
                                    // A failed retry only shows a toast and reports the address.
                                    // Unlike PlayAction, it queues no further retry.
                                    case CONNECT_FAILED:
                                        Logger.e("start fail");
                                        ToastUtil.showLongToast("重试播放失败");
                                        reportSubscribeAddress();
                                        break;
                                }
                            }
                        });
                updateVideoMute();
            } catch (Exception e) {
                Logger.debug(TAG, "RetryAction" + e.getMessage());
            }
        }
    }

    private void notifyPlaybackReady() {
        if (playerView != null) {
            playerView.onPlaybackReady();
        }
    }

    /**
     * Stops the controller and, once it has stopped, resets the play state and fires the one-shot
     * stop listener.
     */
    public class StopAction extends NamedRunnable {

        private boolean silent = false;

        private StopAction() {
            super("STOP");
        }

        private StopAction(boolean silent) {
            super("STOP");
            this.silent = silent;
        }

        @Override
        public void execute() {
            Logger.debug(TAG, LivePlayer.this.hashCode()+" ,"+taskName + " action : started->" + started + " paused->" + paused);
            try {
                viewShown = false;
                restarting = true;
                stopPlay(new OnStoppedCallback() {
                    @Override
                    public void onStopped() {
                        Logger.debug(TAG, LivePlayer.this.hashCode()+" ,"+taskName + " action : stopped");
                        started = false;
                        paused = false;
                        restarting = false;
                        userId = -1;
                        // The view is hidden only for a non-silent stop and only when the
                        // session's pkid is 0. sessionInfo must be non-null by the time this
                        // callback runs.
                        if (!silent && sessionInfo.getPkid() == 0) {
                            hideView();
                        }
                        // The listener runs later through SerializableUtils.post and is cleared
                        // after one call. Each setStopListener therefore gets at most one onStop.
                        SerializableUtils.post(new Runnable() {

                            @Override
                            public void run() {
                                if (stopListener != null) {
                                    stopListener.onStop();
                                    stopListener = null;
                                }
                            }
                        });

                    }

                    @Override
                    public void getstaticsData(long playerId, float audioPtTime, float videoPtTime, float secondSinceLoading, int extra, float duration, List<Double> recvSpeeds, List<Double> extraValues, List<Double> samples) {
                        // The stop also forwards statistics. The duration argument is passed in
                        // the secondSinceLoading slot of reportStatistics.
                        reportStatistics(playerId, audioPtTime, videoPtTime, duration, samples);
                    }
                });
            } catch (Exception e) {
                Logger.debug(TAG, "StopAction" + e.getMessage());
            }
        }
    }

    /**
     * Stops playback, then starts again with the current rtmp from onStopped. The new PlayAction
     * then sees started as false and connects.
     */
    public class RestartAction extends NamedRunnable {
        private RestartAction() {
            super("RESTART");
        }

        @Override
        public void execute() {
            Logger.debug(TAG, taskName + " action : RESTART");
            try {
                restarting = true;
                stopPlay(new OnStoppedCallback() {
                    @Override
                    public void onStopped() {
                        Logger.debug(TAG, taskName + " action : stopped");
                        started = false;
                        paused = false;
                        restarting = false;
                        userId = -1;
                        // startPlayback also re-requests audio focus before queueing PlayAction.
                        startPlayback(rtmp);
                    }

                    @Override
                    public void getstaticsData(long playerId, float audioPtTime, float videoPtTime, float secondSinceLoading, int extra, float duration, List<Double> recvSpeeds, List<Double> extraValues, List<Double> samples) {
                        reportStatistics(playerId, audioPtTime, videoPtTime, duration, samples);
                    }
                });
            } catch (Exception e) {
                Logger.debug(TAG, "RestartAction" + e.getMessage());
            }
        }
    }

    /**
     * Private constructor; instances come from create, which also binds the session.
     */
    private LivePlayer() {
        super();
        dispatcher = new TaskExecutor();
        if (Utils.getContext() != null) {
            this.audioManager = (AudioManager) Utils.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        requestAudioFocus();
    }

    public void startPlayback(Rtmp rtmp) {
        requestAudioFocus();
        setRtmp(rtmp);
        dispatcher.submitTask(playAction);
    }

    /**
     * Queues a play and records the user whose presence in SEI regions decides whether the view is
     * hidden or shown.
     */
    public void setUserId(int userId) {
        dispatcher.submitTask(playAction);
        this.userId = userId;
    }

    /**
     * Copies the session and anchor ids used in reports and keeps sessionInfo for config lookups.
     * A null player or session changes nothing.
     */
    public static void bindSession(LivePlayer player, SessionInfo sessionInfo) {
        if (player == null || sessionInfo == null) {
            return;
        }

        player.sessionId = sessionInfo.getSessionid();
        player.anchorId = sessionInfo.getAnchorid();
        player.sessionInfo = sessionInfo;
    }

    public static LivePlayer create(SessionInfo sessionInfo) {
        LivePlayer player = new LivePlayer();
        // The stored flag is true only when the saved preference (default true), the session's
        // enablehardcode == 1 and livetype == 1 all hold. For example, preference true,
        // enablehardcode 1 and livetype 2 store false. A session without commonpull configs also
        // stores false, and sessionInfo must not be null here.
        boolean requestHardMediacodec = SPUtils.getInstance().getBoolean("video_harddecode", true);
        requestHardMediacodec &= EmptyUtils.isNotNull(sessionInfo.getCommonpullConfigs())
                && sessionInfo.getCommonpullConfigs().getEnablehardcode() == 1;
        requestHardMediacodec &= (sessionInfo.getLivetype() == 1);

        SPUtils.getInstance().getBoolean("video_harddecode", true);

        SPUtils.getInstance().put("video_play_harddecode", requestHardMediacodec);
        Logger.debug(TAG, "hardDecode enable :" + false);
        // The player itself is configured with media codec decoding off.
        player.setUseMediaCodec(false);

        bindSession(player, sessionInfo);
        Logger.debug(TAG," ELVideoPlayer new instance:"+player.hashCode());
        return player;
    }

    /**
     * Gives up audio focus at once; the stop itself runs when the dispatcher executes stopAction.
     */
    public void stopPlayback() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        dispatcher.submitTask(stopAction);
    }

    /**
     * 暂停播放，且不进行遮罩展示
     */
    public void pausePlayback() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        // Resets started, paused, restarting and userId exactly as a stop does.
        dispatcher.submitTask(pauseAction);
    }

    /**
     * Registering a listener also issues a stop, so callers use this call both to stop playback
     * and to learn when the stop is done.
     */
    public void setStopListener(OnStopListener stopListener) {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        this.stopListener = stopListener;
        dispatcher.submitTask(stopAction);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRestarting() {
        return restarting;
    }

    public void restartPlayback(Rtmp rtmp) {
        setRtmp(rtmp);
        dispatcher.submitTask(restartAction);
        // Logs the caller's stack with each restart request.
        Logger.info(TAG,Log.getStackTraceString(new Throwable()));
    }

    private void setRtmp(Rtmp rtmp) {
        this.rtmp = rtmp;
    }

    /**
     * Hardware decoding counts as available only when the native check and the saved preference
     * (default true) both allow it.
     */
    @Override
    public boolean isHWCodecAvaliableFromNative() {
        boolean isHWCodecAvaliableFromNative = super.isHWCodecAvaliableFromNative();
        boolean requestHardMediacodec = SPUtils.getInstance().getBoolean("video_harddecode", true);
        return isHWCodecAvaliableFromNative && requestHardMediacodec;
    }

    /**
     * Lets a view attached after the first frame catch up. showVideo runs again to register the
     * unmute callback, and the cached size is pushed to the view.
     */
    public void setPlayerView(PlayerView playView) {
        this.playerView = playView;
        if (viewShown && playerView != null) {
            showVideo();
        }
        if (videoWidth != 0 && videoHeight != 0 && playerView != null) {
            playerView.onSizeChanged(videoWidth, videoHeight);
        }
    }

    /**
     * Reached from onFirstTextureDraw or from SEI handling. It wires the view's unmute to
     * setAudioMute(false) and the outer unmute callback, reports the current URL and tells the
     * stream listener the stream is ready.
     */
    private void showVideo(){
        this.viewShown = true;
        Logger.debug(TAG,"ELVideoPlayer showVideoView---> ["+(playerView!=null)+"  "+(playerView!=null&&!playerView.isReady())+"]");
        if (playerView != null) {
            playerView.setUnmuteCallback(new UnmuteCallback() {
                @Override
                public void onUnmute() {
                    Logger.info(TAG,"setAudioMute:"+false);
                    setAudioMute(false);
                    if (unmuteCallback != null) {
                        unmuteCallback.onUnmute();
                    }
                }
            });
        }
        if (urlCallback != null) {
            urlCallback.onUrlChanged(currentUrl);
        }
        // Clearing the user means later SEI frames stop toggling visibility until setUserId is
        // called again.
        userId = -1;
        seiPending = false;
        if (agoraListener != null) {
            agoraListener.onStreamReady();
        }
    }

    private void hideView() {
        if (playerView != null) {
            playerView.hide();
        }
    }

    @Override
    public void viewStreamMetaCallback(int width, int height, float v) {
        this.videoWidth = width;
        this.videoHeight = height;
        if (playerView != null) {
            playerView.onSizeChanged(width, height);
        }
        super.viewStreamMetaCallback(width, height, v);
    }

    @Override
    public void fpsFramesStatisticsCallback(int fps, int lostFrames) {
        if (playerView != null) {
            // The controller's lost-frame count is passed as onFpsChanged's second argument.
            playerView.onFpsChanged(fps, lostFrames);
        }
    }

    @Override
    public void videoDecodeException() {
        super.videoDecodeException();
        handleDecodeError();
    }

    @Override
    public void decodeFrameError() {
        super.decodeFrameError();
        handleFrameError();
    }

    /**
     * Every frame-decode error restarts at once, without the counter used for decode exceptions.
     */
    private void handleFrameError() {
        Logger.info(TAG,"handleFrameError");
        restartPlayback(rtmp);
    }

    private void handleDecodeError() {
        // Restarts on every fourth exception. Calls 1, 2 and 3 only count; call 4 exceeds 3,
        // resets the counter to 0 and restarts.
        retryCount++;
        if (retryCount > 3) {
            retryCount = 0;
            restartPlayback(rtmp);
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        Logger.info(TAG,"onCompletion");
        // Only the first completion per connection reacts. With a view attached it restarts the
        // stream; without one it stops it.
        if(!completionHandled){
            completionHandled = true;
            if(playerView!=null){
                restartPlayback(rtmp);
            }else{
                stopPlayback();
            }
        }
    }

    public void setUrlCallback(UrlCallback urlCallback) {
        this.urlCallback = urlCallback;
    }

    private void updateVideoMute() {
        if (getSessionInfo() != null) {
            // livetype 2 means audio only, so video is muted; any other type unmutes it. Nothing
            // changes when no session is set.
            boolean requestOnlyAudio = (getSessionInfo().getLivetype() == 2);
            setVideoMute(requestOnlyAudio);
        }
    }

    /**
     * The session's config wins when present, and the server config is used otherwise. A value of
     * 1 enables the fps probe.
     */
    private boolean isFpsProbeEnabled(){
        boolean fpsProbeEnabled = false;
        if (sessionInfo != null && sessionInfo.getCommonpullConfigs() != null) {
            fpsProbeEnabled = (sessionInfo.getCommonpullConfigs().getFpsProbeSizeConfiged() == 1);
        } else {
            fpsProbeEnabled = (GlobalConfigManager.getInstance().getServerConfig().getFpsProbeSizeConfiged() == 1);
        }
        return fpsProbeEnabled;
    }

    /**
     * Starts from the server-config array and overwrites its entries only when the session list
     * has at least as many. For example, server {1,2,3} with session [5,6,7,8] gives {5,6,7},
     * while session [5,6] keeps {1,2,3}. The writes go into the array returned by getServerConfig.
     */
    private int[] getMaxAnalyzeDuration() {
        int[] base = GlobalConfigManager.getInstance().getServerConfig().getMaxAnalyzeDurationBase();
        if (sessionInfo != null) {
            CommonPullConfigs commonPullConfigs = sessionInfo.getCommonpullConfigs();
            if (commonPullConfigs != null) {
                List<Integer> apiBase = commonPullConfigs.getMax_analyze_duration_base();
                if (apiBase.size() >= base.length) {
                    for (int i = 0; i < base.length; i++) {
                        base[i] = apiBase.get(i);
                    }

                }
            }
        }
        return base;
    }

    /**
     * Session values are strings parsed with Float.parseFloat, so a non-numeric value throws and
     * aborts the calling action. Server values are used only when the session or its configs are
     * null.
     */
    private float getMinBufferDuration(){
        float minBufferDuration;
        if (sessionInfo != null && sessionInfo.getCommonpullConfigs() != null) {
            minBufferDuration = Float.parseFloat(sessionInfo.getCommonpullConfigs().getMin_buffer_duration());
        } else {
            minBufferDuration = GlobalConfigManager.getInstance().getServerConfig().getMinBufferDuration();
        }
        return minBufferDuration;
    }

    private float getMaxBufferDuration(){
        float maxBufferDuration;
        if (sessionInfo != null && sessionInfo.getCommonpullConfigs() != null) {
            maxBufferDuration = Float.parseFloat(sessionInfo.getCommonpullConfigs().getMax_buffer_duration());
        } else {
            maxBufferDuration = GlobalConfigManager.getInstance().getServerConfig().getMaxBufferDuration();
        }
        return maxBufferDuration;
    }

    private int getProbeSize(){
        // Without session configs, the probe size comes from the current rtmp, which must be set
        // by then.
        return sessionInfo != null && sessionInfo.getCommonpullConfigs() != null ? sessionInfo.getCommonpullConfigs().getProbe_size() : rtmp.getProbeSize();
    }

    /**
     * Resolves the subscribe URL's host to an address and reports the failure with the anchor and
     * session ids. An unresolvable host skips the report.
     */
    private void reportSubscribeAddress() {
        try {
            String ipAddress = Inet4Address.getByName(CommonUtil.getHost(rtmp.getSubscribeUrl())).getHostAddress();
            ApiClient.getInstance().getStatsApi().reportSubscribeFailure(this, anchorId, sessionId, ipAddress, rtmp.getSubscribeUrl());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    private void reportStatistics(long playerId, final float audioPtTime, final float videoPtTime, final float secondSinceLoading, List<Double> samples) {
        // Nothing is sent when the session's uploaddata is 0, the player id is 0 or repeats the
        // last one, the audio time is not positive, or the address is null or "0".
        if (sessionInfo != null && sessionInfo.getUploaddata() == 0) return;
        final List<Object> liveSubscribeRequestParams = new ArrayList<>();
        if (playerId == 0) {
            return;
        }
        try {
            //避免重复上报
            if (playerId == lastStatisticsTime) {
                return;
            }
            // Updated before the remaining checks, so a player id rejected below is never reported
            // even if a later call brings usable values.
            lastStatisticsTime = playerId;
            String rtmpUrl = rtmp.getSubscribeUrl();
            String ipAddress = Inet4Address.getByName(CommonUtil.getHost(rtmpUrl)).getHostAddress();
            liveSubscribeRequestParams.add(String.valueOf(sessionId));
            liveSubscribeRequestParams.add(GlobalConfigManager.getInstance().getServerConfig().getClientIp());
            liveSubscribeRequestParams.add(ipAddress);
            liveSubscribeRequestParams.add(rtmpUrl);
            liveSubscribeRequestParams.add(playerId);
            if (audioPtTime <= 0) {
                return;
            }
            if (ipAddress == null || ipAddress.equals("0")) {
                return;
            }
            // Times are scaled by 1000; for example, 1.25 becomes 1250.0. The last entry is the
            // sample count, 0 for a null or empty list.
            liveSubscribeRequestParams.add(audioPtTime * 1000);
            liveSubscribeRequestParams.add(videoPtTime * 1000);
            liveSubscribeRequestParams.add(secondSinceLoading);
            liveSubscribeRequestParams.add(EmptyUtils.isEmpty(samples) ? 0 : samples.size());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Sent on the main looper after a random delay of 0, 1, 2, 3 or 4 seconds. The seconds
        // argument is truncated to int, so 7.9 becomes 7.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.getInstance().getStatsApi().reportSubscribeCdn(this, sessionId, (int) secondSinceLoading, new Gson().toJson(liveSubscribeRequestParams));
                } catch (Exception e) {
                    Logger.debug(TAG, "reportSubscribe" + e.getMessage());
                }
            }
        }, new Random().nextInt(5) * 1000);
    }

    public static String getCurrentUrl() {
        return currentUrl;
    }
    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setAgoraListener(StreamListener listener) {
        this.agoraListener = listener;
    }

    @Override
    public void seiDataCallback(byte[] derivedData) {
        try {
            String utf = new String(derivedData, "UTF-8");
            // A payload starting with "lyric$" is not JSON. Its remainder goes to the stream
            // listener, and visibility is left alone.
            if (!TextUtils.isEmpty(utf) && utf.startsWith("lyric$")) {
                if (agoraListener != null) {
                    agoraListener.onStreamUrl(utf.substring("lyric$".length()));
                }
                return;
            }
            if (!TextUtils.isEmpty(utf)) {
                SeiData seiData = new Gson().fromJson(utf, SeiData.class);
                if (agoraListener != null) {
                    agoraListener.onSeiData(seiData);
                }

                //判断当前用户是否在麦, 在麦则隐藏
                boolean currentUserIn = false;
                // A region whose uid equals the set user hides the view. The match is only
                // meaningful once setUserId has set an id other than -1.
                if (seiData != null && !EmptyUtils.isEmpty(seiData.regions)) {
                    for (SeiRegion region : seiData.regions) {
                        if (region.uid == userId) {
                            currentUserIn = true;
                            break;
                        }
                    }
                }
                if (currentUserIn) {
                    hideView();
                    Logger.info(TAG,"currentUserIn:true"+", inAgora:"+isUserIn());
                }
                // A set user missing from the regions must be seen in two SEI frames before the
                // view is shown. The first frame only arms seiPending.
                if (!currentUserIn && isUserIn()) {
                    Logger.info(TAG,"sei:"+utf);
                    if (!seiPending) {
                        seiPending = true;
                    } else {
                        showVideo();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFirstTextureDraw() {
        super.onFirstTextureDraw();
        // The first drawn frame is what normally reveals the view and enables unmute.
        showVideo();
    }

    private boolean isUserIn() {
        return userId != -1;
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A transient loss mutes audio and a regained focus unmutes it. A permanent loss
            // abandons focus without muting.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Logger.info(TAG,"focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                setAudioMute(true);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Logger.info(TAG,"focusChange == AudioManager.AUDIOFOCUS_GAIN");
                setAudioMute(false);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Logger.info(TAG,"focusChange == AudioManager.AUDIOFOCUS_LOSS");
                if (audioManager != null) {
                    audioManager.abandonAudioFocus(this);
                }
            }
        }
    };

    /**
     * Returns false when no AudioManager was obtained. Otherwise it asks for permanent
     * music-stream focus and returns whether the request was granted.
     */
    private boolean requestAudioFocus() {
        if (audioManager == null) {
            return false;
        } else {
            return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }
}
