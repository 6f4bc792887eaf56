/*
 * Runs a live broadcast for one activity. It builds a camera preview or an audio-only preview,
 * assembles encoder and stream settings, and pushes the stream to the session's RTMP publish URL.
 * When the connection fails or times out, it steps through several recovery attempts. A typical
 * order is prepare(), then createSession or setSessionInfo, then startPublish once the preview
 * surface exists. Recording-studio events arrive in StudioStateListener, and a weakly held
 * PublishHandler turns delayed retries, surface checks and success or timeout notices into calls
 * on this object. Accompaniment start, pause, resume and stop run as named tasks on a
 * TaskExecutor, and volumes, effect, filter and beauty values are persisted through PrefsUtil.
 */
package com.obtara.easylive.live.publisher.component;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.live.R;
import com.tortavio.songstudio.PublishConfig;
import com.tortavio.songstudio.audioeffect.AudioEffect;
import com.tortavio.songstudio.audioeffect.AudioEffectEQEnum;
import com.tortavio.songstudio.audioeffect.AudioEffectParamController;
import com.tortavio.songstudio.audioeffect.AudioEffectStyleEnum;
import com.tortavio.songstudio.audioeffect.AudioInfo;
import com.tortavio.songstudio.recorder.AudioDataCallback;
import com.tortavio.songstudio.recording.RecordingImplType;
import com.tortavio.songstudio.recording.camera.preview.TortavioRecordingPreviewScheduler;
import com.tortavio.songstudio.recording.camera.preview.TortavioRecordingPreviewView;
import com.tortavio.songstudio.recording.camera.preview.TortavioVideoCamera;
import com.tortavio.songstudio.recording.camera.preview.PreviewFilterType;
import com.tortavio.songstudio.recording.camera.preview.VideoFilterParam;
import com.tortavio.songstudio.recording.exception.RecordingStudioException;
import com.tortavio.songstudio.recording.exception.StartRecordingException;
import com.tortavio.songstudio.recording.service.PlayerService;
import com.tortavio.songstudio.recording.video.AudioStopCallback;
import com.tortavio.songstudio.recording.video.CommonVideoRecordingStudio;
import com.tortavio.songstudio.recording.video.VideoRecordingStudio;
import com.tortavio.volley.Response;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.volley.error.VolleyErrorHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.AppFlags;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.publisher.component.viewcomponent.MiniPlayerLayout;
import com.obtara.easylive.live.publisher.component.viewcomponent.PlayStateListener;
import com.obtara.easylive.live.publisher.recording.KaraokeHelperFactory;
import com.obtara.easylive.live.publisher.recording.KaraokeMediaHelper;
import com.obtara.easylive.live.publisher.view.BeautifyActionSheet;
import com.obtara.easylive.live.receiver.player.NamedRunnable;
import com.obtara.easylive.live.receiver.player.TaskExecutor;
import com.obtara.easylive.model.CommonPushConfigs;
import com.obtara.easylive.model.Rtmp;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.model.live.AudioBgItem;
import com.obtara.easylive.model.live.AudioEffectOptions;
import com.obtara.easylive.model.live.PreviewFilterConfig;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.downloader.SongManager;
import com.obtara.easylive.net.downloader.base.DownloadListeners;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.CommonDialog;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DesUtils;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class PublishStudio implements AudioEffectOptions {
    private static final String TAG = "PublishStudio";
    /**
     * Message codes for PublishHandler. Only their distinctness matters: each one selects a single
     * branch of handleMessage, and removeMessages calls use the same codes to cancel pending work.
     */
    private static final int MSG_TIMEOUT = 601;
    private static final int MSG_PUBLISH_OK = 600;
    private static final int MSG_PUBLISH_FAILED = 700;
    private static final int MSG_REPORT_LIVE_RETRY = 557;
    private static final int MSG_AUDIO_UPLOAD_RETRY = 556;
    private static final int MSG_SURFACE_CHECK = 558;
    protected LiveBaseActivity activity;
    protected PublishEventListener publishListener;
    /**
     * Toggled by switchCamera and copied into every config built by buildPublishConfig, so a retry
     * or restart keeps the camera side the user last chose.
     */
    private int cameraFacingId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int audioRetryCount = 0;
    /**
     * Must be decided before the first initPreview. When false, initPreview builds an audio-only
     * scheduler fed with a bundled picture instead of opening the camera. The false value is also
     * what lets updateLyricSei and setBgPath act.
     */
    private boolean cameraEnabled = true;
    /**
     * Gates reportLive so the server is told the live is ready only on the first frame after this
     * is set. sendFirstFrameSuccessCallback clears it and stopPublishing sets it back to true.
     */
    private boolean awaitingFirstFrame = true;
    /**
     * True from the moment the preview view really receives its surface (onSurfaceReady) until
     * surfaceDestroyed. retry and restartPublishIfSurfaceValid only call startPublish while it
     * holds.
     */
    private boolean previewReady;
    protected SessionInfo sessionInfo = null;
    /**
     * Armed by requestSessionVerify when the server reports the session still alive. The next
     * onStreamReady sends a web-socket resume 500 ms later and clears it.
     */
    protected volatile boolean pendingResume = false;
    /**
     * True only between a successful RTMP connect and the next stop, failure or timeout.
     * onPublishTimeOut ignores timeouts while it is false, and surfaceDestroyed uses it to decide
     * whether a lost surface counts as stopping.
     */
    private boolean publishing = false;
    /**
     * Voice level in the range 0..1. initStudio reloads it from preferences, and setAudioVolume
     * validates every change.
     */
    protected float audioVolume = 0.5f;
    protected AudioEffectStyleEnum audioEffectStyle = AudioEffectStyleEnum.values()[0];
    protected PreviewFilterType previewFilter = PreviewFilterType.PREVIEW_NONE;
    protected float accompanyVolume = 0.5f;
    protected CommonDialog exitDialog;
    protected CommonVideoRecordingStudio recordingStudio;
    protected TortavioRecordingPreviewScheduler previewScheduler;
    protected TickHandler tickHandler;
    // when overrideWidth is non-zero, these replace the configured video size and frame rate and no RTMP output is used
    public int overrideWidth;
    public int overrideHeight;
    public int overrideOption;
    public int overrideFrameRate;
    private AudioInfo audioInfo;
    private AudioEffect audioEffect;
    private PublishStopListener stopListener;
    private AudioDataCallback audioDataCallback;
    private  ViewGroup previewParent;
    private  TortavioRecordingPreviewView previewView;
    private  TortavioVideoCamera camera;
    private VideoRecordingStudio.RecordingStudioStateCallback studioStateListener = new StudioStateListener();
    /**
     * Starts at -1. pauseAndDisconnect increments it before sending a pause, and the resume sent
     * after the next first frame reads the same value, so the first pause/resume pair both carry
     * 0.
     */
    public AtomicInteger sessionCounter = new AtomicInteger(-1);
    private PublishConfig publishConfig;
    protected LifecycleListener lifecycleListener;
    private boolean ngbActive;
    private String nodeUrl;
    private Song currentSong;
    private AudioBgItem audioBgItem;
    private Song previousSong;
    private Bitmap audioSmallBitmap;
    private VideoFilterParam filterParam;
    private boolean accompanyStarted = false;
    private boolean accompanyPlaying = false;
    private int accompanyPitch = 0;
    /**
     * 1.059463094359295 raised to the 12th power is 2, so level 0 gives ratio 1.0, level 12 gives
     * 2.0 and level -12 gives 0.5. setAccompanyPitch recomputes this value.
     */
    private float pitchRatio = (float) Math.pow(1.059463094359295, accompanyPitch);
    private CommonPushConfigs defaultPushConfigs;
    /**
     * True from the studio's beginStop until its stoppedSuccess. It is also set when the surface
     * is lost while publishing with the app in the background. While it is true, a new preview
     * surface is not handed to the renderer.
     */
    private boolean stopping;

    /**
     * Passed to the recording studio in initStudio. It reports the end of the accompaniment, with
     * the song that is current at that moment, to publishListener, unless the activity is already
     * gone.
     */
    PlayerService.OnCompletionListener completionListener = new PlayerService.OnCompletionListener() {

        @Override
        public void onCompletion() {
            if (isActivityGone()) {
                return;
            }
            if (publishListener != null) {
                publishListener.onSongCompleted(currentSong);
            }
        }
    };
    /**
     * Previous sample used by calculateFps. A zero time means no sample has been taken yet.
     */
    private long lastFrameCount = 0;
    private long lastFrameTime = 0;
    /**
     * Counts reportLive retries. It is reset on RTMP connect success, on a successful report, or
     * after the last failed retry.
     */
    private int reportRetryCount = 0;
    /**
     * One action object of each kind is reused for every submission to taskExecutor. The actions
     * read currentSong, the volumes and the pitch when they run, not when they are submitted.
     */
    private StartAccompanyAction startAction = new StartAccompanyAction();
    private PauseAccompanyAction pauseAction = new PauseAccompanyAction();
    private ResumeAccompanyAction resumeAction = new ResumeAccompanyAction();
    private StopAccompanyAction stopAction = new StopAccompanyAction();
    private TaskExecutor taskExecutor = new TaskExecutor();
    /**
     * Built anew by startKaraoke on each startPublish and closed by releaseKaraoke. It stays null
     * when KaraokeHelperFactory returns no helper.
     */
    private KaraokeMediaHelper karaokeHelper;

    private PublishHandler handler;

    /**
     * Only stores the activity and creates the handler. The studio, preview and tick handler are
     * built later by prepare().
     */
    public PublishStudio(LiveBaseActivity activity) {
        this.activity = activity;
        this.handler = new PublishStudio.PublishHandler(this);
    }

    public void setAwaitingFirstFrame(boolean awaitingFirstFrame) {
        this.awaitingFirstFrame = awaitingFirstFrame;
    }

    /**
     * Zeroing the counter and removing MSG_AUDIO_UPLOAD_RETRY ends the retry loop of
     * startAudioUpload.
     */
    public void resetAudioRetry() {
        audioRetryCount = 0;
        if (handler != null) {
            handler.removeMessages(MSG_AUDIO_UPLOAD_RETRY);
        }
    }

    /**
     * Passing false to setAgoraPublishing stops the audio upload. Re-arming awaitingFirstFrame
     * makes the next first frame report the live again. The whole recording is then stopped and
     * publishing is cleared.
     */
    public void stopPublishing() {
        setAgoraPublishing(false);
        setAwaitingFirstFrame(true);
        stopRecording();
    }

    /**
     * Budget of plain reconnect attempts used by retryOnFailure after a connect failure: 1 allows
     * one reconnect before NGB or a CDN switch is tried. The first prepare and every NGB or CDN
     * switch reset it to 1.
     */
    int connectRetries = 1;

    /**
     * A negative result from the studio makes the handler call this method again 500 ms later. The
     * loop repeats until a call succeeds or resetAudioRetry cancels it. A missing studio leaves
     * result at 0, which counts as success. On success the number of failed attempts is reported
     * to stats and reset; for example, two failures and then a success report "2".
     */
    public void startAudioUpload(final AudioDataCallback callback) {
        audioDataCallback = callback;
        int result = 0;
        result = recordingStudio != null ? recordingStudio.startAgoraAudioUpload(audioDataCallback) : result;
        if (result < 0) {
            audioRetryCount++;
            handler.sendEmptyMessageDelayed(MSG_AUDIO_UPLOAD_RETRY, 500);
        } else {
            StatsUtils.onEventWithLabel(activity, "audio_retry_count", String.valueOf(audioRetryCount));
            Logger.e("PublishStudio", "audio retry count:" + audioRetryCount);
            audioRetryCount = 0;
        }
    }

    /**
     * Falls back to 48000 while initStudio has not yet built the studio.
     */
    public int getSampleRate() {
        if (recordingStudio != null) {
            return recordingStudio.getRecordSampleRate();
        }
        return 48000;
    }
    public void stopAudioRecording(AudioStopCallback callback) {
        if (recordingStudio != null) {
            recordingStudio.stopAudioRecording(callback);
        }
    }

    /**
     * Commands 1 to 4 queue start, pause, resume and stop of the accompaniment on the executor;
     * any other value queues nothing. The listener is called right after submission for every
     * command, including unknown ones, so the accompany flags may not yet reflect the task.
     */
    public void dispatchPlayCommand(int command, PlayStateListener listener) {
        switch (command) {
            case 1:
                submitStart();
                break;
            case 2:
                submitPause();
                break;
            case 3:
                submitResume();
                break;
            case 4:
                submitStop();
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onPlayStateChanged();
        }
    }

    /**
     * Reached only through MSG_PUBLISH_OK, so lifecycle listeners hear of success on the handler's
     * looper, not on the studio's callback thread.
     */
    private void notifyConnected() {
        if (lifecycleListener != null) {
            lifecycleListener.onPublishSuccess();
        }
    }

    private void notifyTimeout() {
        if (lifecycleListener != null) {
            lifecycleListener.onPublishTimeout();
        }
    }

    /**
     * Used both when the server reports the session gone and when the user confirms the exit
     * dialog.
     */
    private void notifySessionEnded() {
        if (lifecycleListener != null) {
            lifecycleListener.onPublishClosed();
        }
    }

    private void stopAgoraAudio() {
        if (recordingStudio != null) {
            recordingStudio.stopAgoraAudioUpload();
        }
    }

    public void setTextureUploadCallback(TortavioRecordingPreviewScheduler.SchedulerTextureUploadCallback textureUploadCallback) {
        if (previewScheduler != null) {
            previewScheduler.setTextureUploadCallback(textureUploadCallback);
        }
    }

    /**
     * The flag is passed to the preview scheduler first. Turning it on stops the studio's video
     * recording and clears publishing. Turning it off only stops the audio upload begun by
     * startAudioUpload.
     */
    public void setAgoraPublishing(boolean publishing) {
        if (previewScheduler != null) {
            previewScheduler.setAgoraPublishing(publishing);
        }
        if (publishing) {
            stopVideoAndUpdate();
        } else {
            stopAgoraAudio();
        }
    }

    public AudioBgItem getAudioBgItem() {
        return audioBgItem;
    }

    public void setAudioBgItem(AudioBgItem audioBgItem) {
        this.audioBgItem = audioBgItem;
    }

    /**
     * Holds the studio through a WeakReference, so pending delayed messages do not keep the studio
     * reachable. Messages that arrive after it has been collected are dropped.
     */
    private static class PublishHandler extends Handler {
        WeakReference<PublishStudio> publishStudioRef;

        private PublishHandler(PublishStudio publishStudio) {
            this.publishStudioRef = new WeakReference<>(publishStudio);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (publishStudioRef == null) {
                return;
            }

            PublishStudio publishStudio = publishStudioRef.get();
            if (publishStudio == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REPORT_LIVE_RETRY:
                    publishStudio.retryReportLive();
                    break;
                case MSG_PUBLISH_FAILED:
                    publishStudio.showExitConfirm((String) msg.obj);
                    break;
                case MSG_AUDIO_UPLOAD_RETRY:
                    publishStudio.startAudioUpload(publishStudio.audioDataCallback);
                    break;
                case MSG_SURFACE_CHECK:
                    publishStudio.restartPublishIfSurfaceValid();
                    break;
                case MSG_PUBLISH_OK:
                    publishStudio.notifyConnected();
                    break;
                case MSG_TIMEOUT:
                    publishStudio.notifyTimeout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs from MSG_SURFACE_CHECK. Without a ready surface the check is dropped, not re-queued; a
     * later scheduleSurfaceCheck or retry has to try again.
     */
    protected void restartPublishIfSurfaceValid() {
        if (this.previewReady) {
            Logger.d(TAG, "surfaceValidRestartPublish ================");
            startPublish();
        }
    }

    /**
     * Removing first keeps a single check pending, so repeated calls push the restart to 2 seconds
     * after the latest call.
     */
    public void scheduleSurfaceCheck() {
        handler.removeMessages(MSG_SURFACE_CHECK);
        handler.sendEmptyMessageDelayed(MSG_SURFACE_CHECK, 2 * 1000);
    }

    public void setLifecycleListener(LifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    /**
     * Expects tickHandler to exist, which prepare ensures. The native OpenSL recorder is chosen
     * only when ear monitoring is enabled and a wired headset is plugged in; otherwise the
     * platform recorder is used.
     */
    protected void initStudio() {
        Logger.i(TAG, " initStudio");
        boolean isEnableHeadSet = isEarMonitorEnabled();
        this.tickHandler.setListener(new TickHandler.TickListener() {
            @Override
            public void onTick(int unit) {
                if (publishListener != null) {
                    publishListener.onTimeTick(unit);
                }
            }
        });

        this.recordingStudio = new CommonVideoRecordingStudio(isEnableHeadSet ? RecordingImplType.NATIVE_OPENSL
                : RecordingImplType.ANDROID_PLATFORM,
                this.tickHandler, this.completionListener, getStateCallback());

        if (isEnableHeadSet) {
            this.recordingStudio.headset(true);
        }
        // When the server's filter-policy flag differs from the last stored flag, the stored
        // filter is replaced by the policy default and the new flag is saved. A policy change
        // therefore overrides the user's earlier choice once.
        if (PreviewFilterConfig.isFilterPolicyOn() != PrefsUtil.getBoolean("live_publish_video_filter_use", false)) {
            PrefsUtil.putIntAsync("live_publish_video_filter", PreviewFilterConfig.getDefaultFilter().getValue());
            PrefsUtil.putBooleanAsync("live_publish_video_filter_use", PreviewFilterConfig.isFilterPolicyOn());
        }

        // A stored thin-face filter is turned back into no filter before the filter is loaded.
        if (PrefsUtil.getInt("live_publish_video_filter", PreviewFilterType.PREVIEW_NONE.getValue()) == PreviewFilterType.PREVIEW_THIN_FACE.getValue()) {
            PrefsUtil.putIntAsync("live_publish_video_filter", PreviewFilterType.PREVIEW_NONE.getValue());
        }
        // The volume keys are spelled "pubish" here and in the setters and getters; changing the
        // spelling in one place would stop saved values from being found.
        this.previewFilter = PreviewFilterType.getPreviewTypeByValue(PrefsUtil.getInt("live_publish_video_filter",
                PreviewFilterType.PREVIEW_NONE.getValue()));
        this.audioEffectStyle = AudioEffectStyleEnum.getEnum(PrefsUtil.getInt("live_publish_audio_effect", 0));
        this.audioVolume = PrefsUtil.getFloat("live_pubish_video_audio_volume", 0.5f);
        this.accompanyVolume = PrefsUtil.getFloat("live_pubish_video_accompany_volume", 0.5f);
    }

    protected VideoRecordingStudio.RecordingStudioStateCallback getStateCallback() {
        return this.studioStateListener;
    }

    /**
     * An explicit user setting wins over the server default. Either way the result is true only
     * with a wired headset. For example, with the setting absent, a server value of 1 and no
     * headset, the result is false.
     */
    protected boolean isEarMonitorEnabled() {
        boolean defaultHeadset = false;

        if (SPUtils.getInstance().contains("setting_publish_ear")) {
            defaultHeadset = SPUtils.getInstance().getBoolean("setting_publish_ear", false);
        } else {
            defaultHeadset = (GlobalConfigManager.getInstance().getServerConfig().getEnablesingecho() == 1);
        }

        return isHeadsetPlugged() && defaultHeadset;
    }

    /**
     * Any failure while querying the audio service is logged and treated as no headset.
     */
    protected boolean isHeadsetPlugged() {
        boolean plugged = false;
        try {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            plugged = audioManager.isWiredHeadsetOn();
        } catch (Exception e) {
            Logger.d(TAG, "check headset error");
        }
        return plugged;
    }

    public void setPushConfigs(CommonPushConfigs pushConfigs) {
        this.defaultPushConfigs = pushConfigs;
    }

    /**
     * The pause is sent with the newly incremented counter before the socket disconnects, and
     * recording stops afterwards.
     */
    public void pauseAndDisconnect() {
        WebSocketMessageController.getInstance().sendPause(sessionCounter.incrementAndGet());
        WebSocketMessageController.getInstance().disconnect();
        stopRecording();
    }

    public interface CheckCallback {
        void onVerified();
    }

    /**
     * On a network error nothing happens here and the callback is not called. A result of 0 ends
     * the session through the lifecycle listener. Any other value closes a shown exit dialog, arms
     * pendingResume and then calls the callback.
     */
    public void requestSessionVerify(final CheckCallback callback) {
        ApiClient.getInstance().getLiveApi().getSessionStatus(this, getSessionId(),
                new ApiResponseListener<Integer>() {

                    @Override
                    public void handleResult(Integer gone, VolleyError error) {
                        if (error != null) {
                            return;
                        }
                        if (gone == 0) {
                            notifySessionEnded();
                        } else {
                            Logger.i(TAG, "onResume getSessionStatus");
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                                exitDialog = null;
                            }
                            pendingResume = true;
                            if (callback != null) {
                                callback.onVerified();
                            }
                        }
                    }
                }.enableErrorToast());
    }

    /**
     * Returns at once while AudioPublisherState reports living. The stats codes 0, 1 and 2 mark a
     * missing RTMP info, a missing studio and an empty publish URL. On the normal path it builds
     * the audio effect from the current style, initialises studio resources with the scheduler and
     * opens the karaoke helper. It then encrypts a parameter blob into the config and starts
     * recording.
     */
    public void startPublish() {
        if (AudioPublisherState.isLiving()) {
            return;
        }
        this.publishConfig = buildPublishConfig();
        Rtmp rtmpInfo = getRtmp();

        if (rtmpInfo == null) {
            reportPushParamError(0);
            Logger.i(TAG, " rtmp == null");
            return;
        }

        if (this.recordingStudio == null) {
            reportPushParamError(1);
            Logger.i(TAG, "mRecordingStudio == null");
            return;
        }

        if (CommonUtil.isEmpty(rtmpInfo.getPublishUrl())) {
            reportPushParamError(2);
            Logger.i(TAG, "rtmp.getPublishUrl() == null");
            return;
        }

        int sampleRate = this.recordingStudio.getRecordSampleRate();
        try {
            this.audioEffect = AudioEffectParamController.getInstance()
                    .extractParam(audioEffectStyle, AudioEffectEQEnum.STANDARD);
            // The current pitch level and its ratio go into the new AudioInfo, so a restart keeps
            // the key the singer chose.
            this.audioInfo = new AudioInfo(1, sampleRate, 36000000, 36000000, 1.0f, 1.0f, pitchRatio, "", accompanyPitch);
            audioEffect.setAudioInfo(audioInfo);
            audioEffect.setAccompanyVolume(accompanyVolume);
            audioEffect.setAudioVolume(audioVolume);
            recordingStudio.initRecordingResource(previewScheduler, audioEffect);
        } catch (RecordingStudioException e) {
            ToastUtil.showLongToast("推流初始化失败_" + e.getMessage() + ",尝试重新进入直播页面");
            Logger.i(TAG, "init exception : " + e.getMessage());
            recordingStudio.destroyRecordingResource(null);
            return;
        }

        Logger.i(TAG, " begin publish to url:" + rtmpInfo.getPublishUrl());
        startKaraoke();

        // The random UUID makes the plaintext, and therefore the encrypted blob, differ on every
        // start even for the same session and size.
        JsonObject param = new JsonObject();
        param.addProperty("anchorId", String.valueOf(getSessionInfo().getAnchorid()));
        param.addProperty("sessionId", String.valueOf(getSessionInfo().getSessionid()));
        param.addProperty("width", String.valueOf(buildPublishConfig().videoWidth));
        param.addProperty("height", String.valueOf(buildPublishConfig().videoHeight));
        param.addProperty("random", UUID.randomUUID().toString());
        // If encryption throws, the error is only printed, paramEncode is not updated on this
        // pass, and publishing continues.
        try {
            String paramStr = DesUtils.encryptWithIds(getSessionInfo().getAnchorid(), getSessionId(), param.toString().getBytes());
            buildPublishConfig().paramEncode = paramStr;
            Logger.d(TAG, "paramsStr:" + paramStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (overrideWidth != 0) {
            buildPublishConfig().outputPath = "";
        } else {
            buildPublishConfig().outputPath = rtmpInfo.getPublishUrl();
        }

        // The scheduler re-reads the config before recording starts. Any SEI text is cleared, so
        // lyric or rank text from an earlier run is not sent.
        previewScheduler.updatePublishConfig();
        previewScheduler.updateSei("");
        // Uses the same monitor as stopRecording and stopVideo, so a start cannot interleave with
        // a stop issued through those methods.
        synchronized (this) {
            recordingStudio.startVideoRecording(buildPublishConfig());
        }
    }

    private void reportPushParamError(int errCode) {
        StatsUtils.onEventWithLabel(activity, "推流参数错误", String.valueOf(errCode));
    }
    /**
     * Refreshes the config object on every call. The settings come from the session's push configs
     * first, then from setPushConfigs. If neither exists, only width and height come from the
     * server config and the local defaults stay (24 fps, 800 kbps, minimum 300). Hardware encoding
     * follows the server flag only when push configs exist; otherwise it stays on.
     */
    private PublishConfig buildPublishConfig() {
        publishConfig = PublishConfig.getInstance();

        CommonPushConfigs sessionPushConfigs = null;
        if (getSessionInfo() != null && getSessionInfo().getCommonpushConfigs() != null) {
            sessionPushConfigs = getSessionInfo().getCommonpushConfigs();
        } else if (defaultPushConfigs != null) {
            sessionPushConfigs = defaultPushConfigs;
        }

        int adaptiveBitrateWindowSizeInSecs = 3;
        int adaptiveBitrateEncoderReconfigInterval = 3;
        int adaptiveBitrateWarCntThreshold = 10;
        int minimumBitrate = 300;
        int videoWidth;
        int videoHeight;
        int videoFrameRate = 24;
        int videoBitRate = 800;
        boolean video_hard_encode = true;

        if (sessionPushConfigs != null) {
            adaptiveBitrateWindowSizeInSecs = sessionPushConfigs.getAdaptive_bitrate_window_size_inSecs();
            adaptiveBitrateEncoderReconfigInterval = sessionPushConfigs.getAdaptive_bitrate_encoder_reconfig_interval();
            adaptiveBitrateWarCntThreshold = sessionPushConfigs.getAdaptive_bitrate_war_cnt_threshold();
            minimumBitrate = sessionPushConfigs.getMinBitRate();
            videoWidth = sessionPushConfigs.getVideoWidth();
            videoHeight = sessionPushConfigs.getVideoHeight();
            videoBitRate = sessionPushConfigs.getMaxBitRate();
            videoFrameRate = sessionPushConfigs.getFrame_rate();
            video_hard_encode = (GlobalConfigManager.getInstance().getServerConfig().getAndroidHardDecode() == 1);
        } else {
            videoWidth = GlobalConfigManager.getInstance().getServerConfig().getVideoWidth();
            videoHeight = GlobalConfigManager.getInstance().getServerConfig().getVideoHeight();
        }


        if (overrideWidth != 0) {
            videoWidth = overrideWidth;
            videoHeight = overrideHeight;
            videoFrameRate = overrideFrameRate;
        }
        // A picture loaded for camera-off mode is what marks the stream as audio-only; in camera
        // mode it stays null.
        boolean audioOnlyPublishing = audioSmallBitmap != null;
        publishConfig.audioOnlyPublishing = audioOnlyPublishing;
        // Bitrates in the configs are in kbps. Only videoBitRate is multiplied (800 becomes
        // 800000); both adaptive bounds keep the kbps numbers.
        publishConfig.adaptiveMaximumBitrate = videoBitRate;
        publishConfig.videoWidth = videoWidth;
        publishConfig.videoHeight = videoHeight;
        publishConfig.videoBitRate = videoBitRate * 1000;
        // Any non-zero auto-balance setting becomes strategy 1 on Lollipop or newer, and 0
        // otherwise.
        publishConfig.qualityStrategy = resolveSdkFlag(getAutoBalanceBitRate());

        publishConfig.adaptiveBitrateWindowSizeInSecs = adaptiveBitrateWindowSizeInSecs;
        publishConfig.adaptiveBitrateEncoderReconfigInterval = adaptiveBitrateEncoderReconfigInterval;
        publishConfig.adaptiveBitrateWarCntThreshold = adaptiveBitrateWarCntThreshold;
        publishConfig.adaptiveMaximumBitrate = videoBitRate;
        publishConfig.adaptiveMinimumBitrate = minimumBitrate;
        publishConfig.useHardWareEncoding = video_hard_encode;
        publishConfig.audioSmallBm = audioSmallBitmap;
        publishConfig.videoFrameRate = videoFrameRate;
        publishConfig.cameraFacingId = cameraFacingId;

        return publishConfig;
    }

    /**
     * Reading one dimension rebuilds the whole config, so the result already includes the session,
     * default or override size.
     */
    private int getConfigWidth() {
        return buildPublishConfig().videoWidth;
    }

    private int getConfigHeight() {
        return buildPublishConfig().videoHeight;
    }

    /**
     * Used when the external publishing mode is switched on: the RTMP video stops and publishing
     * is cleared.
     */
    private void stopVideoAndUpdate() {
        if (recordingStudio != null) {
            recordingStudio.stopVideoRecording();
        }
        setPublishingState(false);
    }

    /**
     * If the accompaniment is playing, a stop is queued on the executor. Then the whole recording
     * stops. retry calls this before restarting.
     */
    @Deprecated
    public synchronized void stopRecordingWithAccompany() {
        if (recordingStudio != null && recordingStudio.isPlayingAccompany()) {
            submitStop();
        }
        if (recordingStudio != null) {
            recordingStudio.stopRecording();
        }
        setPublishingState(false);
    }

    /**
     * Synchronized with startPublish's recording start. Publishing is cleared even when no studio
     * exists.
     */
    public synchronized void stopRecording() {
        if (recordingStudio != null) {
            recordingStudio.stopRecording();
        }
        setPublishingState(false);
    }

    public synchronized void stopVideo() {
        if (recordingStudio != null) {
            recordingStudio.stopVideoRecording();
        }
    }

    /**
     * Non-zero input maps to 1 only on API 21 or newer. For example, 2 on API 21 gives 1, 2 on API
     * 19 gives 0, and 0 always gives 0.
     */
    private int resolveSdkFlag(int encoderSdkInt) {
        if (encoderSdkInt != 0) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 0;
        }
        return 0;
    }

    /**
     * A null tickHandler means not yet initialised, or released. In that case this builds the
     * studio, preview and node lookup and resets connectRetries. Every call zeroes
     * publishRetryCount and pushes the config to the scheduler.
     */
    public void prepare() {
        if (tickHandler == null) {
            tickHandler = new TickHandler();
            initStudio();
            initPreview();
            fetchNodeUrl();
            connectRetries = 1;
        }
        buildPublishConfig().publishRetryCount = 0;
        if (previewScheduler != null) {
            previewScheduler.updatePublishConfig();
        }
    }

    public ViewGroup getPreviewParent() {
        return previewParent;
    }

    /**
     * Runs on a later post and attaches the view only if it still has no parent, so it does
     * nothing when showPreview attached it first.
     */
    private void showPreviewDelayed(long delayOfMillis) {
        SerializableUtils.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (previewView != null && previewView.getParent() == null) {

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    previewParent.addView(previewView, lp);
                }
            }
        }, delayOfMillis);
    }

    /**
     * The removal is posted, so it happens after the caller returns. resetPreview depends on this
     * ordering, with its show posted after a delay.
     */
    public void removePreview() {
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (previewView != null && previewView.getParent() != null) {
                    ((ViewGroup) previewView.getParent()).removeView(previewView);
                }
            }
        });
    }

    /**
     * Requires initPreview to have created the scheduler. The new facing is written into the
     * config and pushed to the scheduler before the camera switch is requested.
     */
    public void switchCamera() {
        if (cameraFacingId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraFacingId = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            cameraFacingId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        buildPublishConfig().cameraFacingId = cameraFacingId;
        previewScheduler.updatePublishConfig();
        previewScheduler.switchCameraFacing();
    }

    /**
     * Removing and then re-adding the view makes Android destroy and recreate its surface, which
     * runs the surface callbacks below again.
     */
    public void resetPreview(int delay) {
        removePreview();
        showPreviewDelayed(delay);
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    /**
     * Creates only the parts that are still null and returns true if any part was created. The
     * camera is sized from the current config, so the session or override size should be set
     * before the first call. In camera-off mode no camera is opened: a bundled picture replaces
     * the frames, and the scheduler gets a main-looper handler instead of a camera.
     */
    public boolean initPreview() {
        Logger.i(TAG, " initPreview()");

        boolean initStudio = false;
        if (previewParent == null) {
            previewParent = (ViewGroup) activity.findViewById(R.id.live_pre_video_parent);
        }
        if (previewView == null) {
            Logger.d(TAG, "init mPreview");
            // Wraps the surface callbacks so that a surface arriving during a stop is held back
            // until the studio reports stoppedSuccess.
            previewView = new TortavioRecordingPreviewView(activity) {
                private SurfaceHolder surface;
                // Hands over the latest holder once stopping is false; until then it re-posts
                // itself every second.
                Runnable pendingSurfaceRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!stopping) {
                            onSurfaceReady(surface);
                        } else {
                            SerializableUtils.postDelayed(pendingSurfaceRunnable, 1000);
                        }
                    }
                };

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                    Logger.d(TAG, "mPreview : surfaceChanged");
                    this.surface = surfaceHolder;
                    if (stopping) {
                        return;
                    }
                    super.surfaceChanged(surfaceHolder, format, width, height);
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    this.surface = holder;
                    if (stopping) {
                        SerializableUtils.removeCallbacks(pendingSurfaceRunnable);
                        SerializableUtils.postDelayed(pendingSurfaceRunnable, 500);
                    } else {
                        onSurfaceReady(surface);
                    }
                }

                // This is the only place previewReady turns true, and only after the parent view
                // class has received the surface.
                protected void onSurfaceReady(SurfaceHolder holder) {
                    if (holder == null) {
                        return;
                    }
                    super.surfaceCreated(holder);
                    previewReady = true;
                    Logger.d(TAG, "mPreview : surfaceCreated");
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    super.surfaceDestroyed(holder);
                    previewReady = false;
                    handler.removeMessages(MSG_SURFACE_CHECK);
                    stopping = publishing && !ActivityTracker.isForeground();
                    SerializableUtils.removeCallbacks(pendingSurfaceRunnable);
                    Logger.d(TAG, "mPreview : surfaceDestroyed");

                }

            };

            // The view is attached only if the needed permission is granted; otherwise it stays
            // detached until showPreview succeeds later.
            showPreview();
            initStudio = true;
        }

        if (camera == null && cameraEnabled) {
            Logger.d(TAG, "init mCamera");
            camera = new TortavioVideoCamera(activity, getConfigWidth(), getConfigHeight());
            initStudio = true;
        }
        if (this.previewScheduler == null) {
            Logger.i(TAG, " new TortavioRecordingPreviewScheduler");
            if (cameraEnabled) {
                this.previewScheduler = new TortavioRecordingPreviewScheduler(previewView,
                        camera, new TortavioRecordingPreviewScheduler.PreviewSchedulerCallback() {
                            @Override
                            public void stoppedSuccess() {
                                // In camera mode the stop listener hears about the preview stop;
                                // the camera-off scheduler below only logs it.
                                Logger.d(TAG, "TortavioRecordingPreviewScheduler stop success");
                                if (stopListener != null) {
                                    stopListener.onPreviewStopped();
                                }
                            }

                            @Override
                            public void canRender() {
                                Logger.d(TAG, "can render");
                                PreviewFilterType previewFilterType = PreviewFilterType.getPreviewTypeByValue(
                                        PrefsUtil.getInt("live_publish_video_filter",
                                                PreviewFilterConfig.getDefaultFilter().getValue()));
                                setPreviewFilter(previewFilterType);
                            }
                        }) {
                    @Override
                    public void onPermissionDismiss(String tip) {
                        // The scheduler reports a permission refusal. A dialog is posted, and its
                        // button dismisses it and finishes the activity.
                        super.onPermissionDismiss(tip);
                        SerializableUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDialog(activity, "您的相机和录音权限未打开，请到设置-更多应用-火星-权限管理，打开相机和录音权限，就可以直播啦（若依然无法开播，请重启手机）", "", false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                });
                            }
                        });
                    }
                };
            } else {
                // Any failure leaves the picture null, so buildPublishConfig does not mark the
                // stream audio-only.
                this.audioSmallBitmap = null;
                InputStream inputStream = null;
                try {
                    AssetManager assets = previewView.getContext().getAssets();
                    inputStream = assets.open("el_audiolive_video_stream.png");
                    audioSmallBitmap = BitmapFactory.decodeStream(inputStream);
                    buildPublishConfig().audioSmallBm = audioSmallBitmap;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }

                // No camera exists in this branch, so the scheduler receives a main-looper handler
                // instead.
                Handler videoCaptureHandler = new Handler(Looper.getMainLooper());
                this.previewScheduler = new TortavioRecordingPreviewScheduler(previewView,
                        videoCaptureHandler, new TortavioRecordingPreviewScheduler.PreviewSchedulerCallback() {
                            @Override
                            public void stoppedSuccess() {
                                Logger.d(TAG, "TortavioRecordingPreviewScheduler stop success");
                            }

                            @Override
                            public void canRender() {
                            }
                        });
            }

            initStudio = true;
        }
        return initStudio;
    }

    /**
     * Camera mode needs the CAMERA permission and camera-off mode needs RECORD_AUDIO. Without that
     * permission, or without a parent view, nothing is attached. previewView must already exist.
     */
    public void showPreview() {
        if ((cameraEnabled && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                || (!cameraEnabled && ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        if (previewParent == null) {
            return;
        }
        Logger.i(TAG, " showPreivewView()");

        if (previewView.getParent() == null) {

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            previewParent.addView(previewView, lp);
        }
    }

    /**
     * Removes every view from the parent, stops the scheduler, drops all pending ticks and handler
     * messages, and closes the karaoke helper. Nulling tickHandler makes the next prepare rebuild
     * the studio. The preview view, camera and scheduler objects are kept for initPreview to
     * reuse.
     */
    public void release() {
        if (previewParent != null) {
            previewParent.removeAllViews();
        }
        if (previewScheduler != null) {
            previewScheduler.stop();
        }
        if (tickHandler != null) {
            tickHandler.removeCallbacksAndMessages(null);
            tickHandler = null;
        }
        handler.removeCallbacksAndMessages(null);
        releaseKaraoke();
    }

    /**
     * Any earlier helper is closed first, so repeated startPublish calls leave only one device
     * open. The voice level is applied as soon as the device opens.
     */
    private void startKaraoke() {
        if (karaokeHelper != null) {
            releaseKaraoke();
        }
        karaokeHelper = KaraokeHelperFactory.createHelper();

        if (karaokeHelper != null) {
            karaokeHelper.openDevice();
            karaokeHelper.setVolume(audioVolume);
        } else {
            Logger.i(TAG, "openSideTone is null");
        }
    }

    private void releaseKaraoke() {
        if (karaokeHelper != null) {
            karaokeHelper.closeDevice();
            karaokeHelper = null;
        } else {
            Logger.i("kal", "closeSideTone is null.");
        }
    }

    /**
     * Values outside 0..1 throw. Only a real change is applied, to the effect, the helper, the
     * preferences and then the studio. This needs the studio to exist.
     */
    public void setAudioVolume(float audioIntensity) {
        if (audioIntensity < 0.0 || audioIntensity > 1.0) {
            throw new IllegalArgumentException();
        }
        if (this.audioVolume != audioIntensity) {
            this.audioVolume = audioIntensity;
            if (audioEffect != null) {
                audioEffect.setAudioVolume(this.audioVolume);
            }
            if (karaokeHelper != null) {
                karaokeHelper.setVolume(this.audioVolume);
            }

            PrefsUtil.putFloatAsync("live_pubish_video_audio_volume", this.audioVolume);
            recordingStudio.setAudioEffect(audioEffect);
        }
    }

    /**
     * Falls back to the stored value, or 0.5, if the field has been left out of range.
     */
    public float getAudioVolume() {
        if (audioVolume < 0 || audioVolume > 1) {
            return PrefsUtil.getFloat("live_pubish_video_audio_volume", 0.5f);
        }
        return audioVolume;
    }

    /**
     * isStyleChanged stores the style even when it is unchanged, so the effect is rebuilt only on
     * a real change. For AUTO_TUNE with an accompaniment playing, the song's local melp file is
     * used, or its default path when that file is missing.
     */
    public void setAudioEffectStyle(AudioEffectStyleEnum style) {
        if (isStyleChanged(style)) {
            audioEffect = AudioEffectParamController.getInstance()
                    .extractParam(style, AudioEffectEQEnum.STANDARD);
            if (style == AudioEffectStyleEnum.AUTO_TUNE) {
                if (isAccompanyPlaying()) {
                    String melpPath = currentSong.getLocalMelpFilePath();
                    if (!FileHelper.pathExists(melpPath)) {
                        melpPath = currentSong.getDefaultMelpPath();
                    }
                    audioInfo.setMelFilePath(melpPath);
                }
            }
            audioEffect.setAudioInfo(audioInfo);
            audioEffect.setAudioVolume(audioVolume);
            if (karaokeHelper != null) {
                karaokeHelper.setVolume(audioVolume);
            }
            PrefsUtil.putIntAsync("live_publish_audio_effect", style.getId());
            recordingStudio.setAudioEffect(audioEffect);
        }
    }

    public AudioEffectStyleEnum getAudioEffectStyle() {
        return audioEffectStyle;
    }

    /**
     * Writes the new style before comparing, so callers must not rely on the old value afterwards.
     */
    private boolean isStyleChanged(AudioEffectStyleEnum style) {
        AudioEffectStyleEnum oldStyle = audioEffectStyle;
        this.audioEffectStyle = style;
        return oldStyle != this.audioEffectStyle;
    }

    /**
     * Saves the type, creates filterParam with the stored beauty strengths on first use, and then
     * always switches the scheduler, whether or not the type changed.
     */
    public void setPreviewFilter(PreviewFilterType previewFilterType) {
        if (isActivityGone()) {
            return;
        }
        AssetManager assetManager = activity.getAssets();
        updatePreviewFilter(previewFilterType);
        if (previewScheduler != null) {
            if (filterParam == null) {
                filterParam = new VideoFilterParam(previewFilterType);
                applyBeautifyParams();
            }
            filterParam.setFilterType(previewFilterType);
            previewScheduler.switchPreviewFilter(assetManager,
                    filterParam, false);
        }
    }

    /**
     * Each key is the prefix followed by a BeautifyActionSheet constant, the same key
     * setBeautifyStrength writes. The defaults are 0.4 for whiten, 0.55 for smooth, 0.4 for redden
     * and 0 for the eye, face and jaw shaping values.
     */
    private void applyBeautifyParams() {
        Logger.d(TAG, "setCurrentVideoFilterBeautifyParams");
        if (filterParam == null) {
            return;
        }
        filterParam.setBeautifyWhitenStrength(PrefsUtil.getFloat("st_beautify_strength_new"
                + BeautifyActionSheet.whiten, 0.4f));
        filterParam.setBeautifySmoothStrength(PrefsUtil.getFloat("st_beautify_strength_new"
                + BeautifyActionSheet.smooth, 0.55f));
        filterParam.setBeautifyReddenStrength(PrefsUtil.getFloat("st_beautify_strength_new"
                + BeautifyActionSheet.redden, 0.4f));
        filterParam.setBeautifyEnlargeEyeratio(PrefsUtil.getFloat("st_beautify_strength_new"
                + BeautifyActionSheet.enlargeEye, 0f));
        filterParam.setBeautifyShrinkFaceratio(PrefsUtil.getFloat("st_beautify_strength_new"
                + BeautifyActionSheet.thinFace, 0f));
        filterParam.setBeautifyShrinkJawratio(PrefsUtil.getFloat("st_beautify_strength_new"
                + BeautifyActionSheet.shrinkJaw, 0f));
    }

    /**
     * Ignored until filterParam exists, which is after the first setPreviewFilter. The value is
     * saved, all strengths are reloaded from preferences, and the filter is reapplied.
     */
    public void setBeautifyStrength(int type, float strength) {
        if (filterParam == null) {
            return;
        }
        PrefsUtil.putFloatAsync("st_beautify_strength_new" + type, strength);
        applyBeautifyParams();
        if (previewScheduler != null) {
            previewScheduler.switchPreviewFilter(activity.getAssets(),
                    filterParam, false);
        }

    }

    /**
     * Stops rendering and then releases the scheduler's surface; the scheduler object itself is
     * kept.
     */
    public void destroyPreview() {
        if (previewScheduler != null) {
            previewScheduler.stop();
            previewScheduler.destroySurface();
        }
    }

    /**
     * Persists the type and reports whether it changed. setPreviewFilter ignores that result.
     */
    private boolean updatePreviewFilter(PreviewFilterType previewFilterType) {
        PrefsUtil.putIntAsync("live_publish_video_filter", previewFilterType.getValue());
        PreviewFilterType oldPreviewFilter = this.previewFilter;
        this.previewFilter = previewFilterType;
        return oldPreviewFilter != this.previewFilter;
    }

    public final PreviewFilterType getPreviewFilterType() {
        return previewFilter;
    }


    /**
     * Applies the same 0..1 check as the voice volume. The second argument passed to the studio is
     * always 1, and this needs the studio to exist.
     */
    public void setAccompanyVolume(float accompanyIntensity) {
        if (accompanyIntensity < 0 || accompanyIntensity > 1) {
            throw new IllegalArgumentException();
        }
        if (this.accompanyVolume != accompanyIntensity) {
            this.accompanyVolume = accompanyIntensity;

            PrefsUtil.putFloatAsync("live_pubish_video_accompany_volume", this.accompanyVolume);
            recordingStudio.setAccompanyVolume(this.accompanyVolume, 1f);
        }
    }

    public float getAccompanyVolume() {
        if (accompanyVolume < 0 || accompanyVolume > 1) {
            return PrefsUtil.getFloat("live_pubish_video_accompany_volume", 0.5f);
        }
        return accompanyVolume;
    }

    /**
     * Recomputes the ratio (level 2 gives about 1.122) and writes it into the current effect's
     * AudioInfo when there is one. The effect is then sent to the studio as the accompaniment
     * effect.
     */
    public void setAccompanyPitch(int pitchLevel) {

        accompanyPitch = pitchLevel;
        pitchRatio = (float) Math.pow(1.059463094359295, pitchLevel);
        if (audioEffect != null && audioEffect.getAudioInfo() != null) {
            audioEffect.getAudioInfo().setAccomanyPitch(pitchRatio, pitchLevel);
        }
        recordingStudio.setAccompanyEffect(audioEffect);
    }

    /**
     * Only zeroes the level; pitchRatio changes at the next setAccompanyPitch call.
     */
    private void resetAccompanyPitch() {
        accompanyPitch = 0;
    }

    public int getAccompanyPitch() {
        return accompanyPitch;
    }

    /**
     * A first song, or one with a different id, queues a stop of the accompaniment and cancels the
     * previous song's download. If the music file is already on disk the player opens at once;
     * otherwise a download starts with a toast.
     */
    public void onSongSelected(final MiniPlayerLayout songLayout, Song song) {
        if (song == null || songLayout == null) {
            return;
        }

        if (updateCurrentSong(song)) {
            submitStop();
            cancelPreviousSong();
        }

        if (isLocalMusicReady()) {
            showLocalPlayer(songLayout);
        } else {
            downloadSong(songLayout);
            ToastUtil.showLongToast(R.string.live_publisher_miniplayer_downing);
        }

    }

    /**
     * Display state 0 shows download progress. On success the player opens only if the layout is
     * still visible and attached. A null file posts a failure toast and closes the layout. Errors
     * pass the code and the current song name to the layout.
     */
    private void downloadSong(final MiniPlayerLayout songLayout) {
        songLayout.setDisplayState(0);
        SongManager.getInstance().download(currentSong, new DownloadListeners.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess(Object file) {
                if (file == null) {
                    Logger.e(TAG, "downloadAccompany error null result");
                    SerializableUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showLongToast("下载失败");
                            songLayout.close();
                        }
                    });
                    return;
                }

                if (isLayoutVisible(songLayout)) {
                    showLocalPlayer(songLayout);
                }
            }

            @Override
            public void onError(int errorCode) {
                songLayout.updateDownloadProgress(errorCode, currentSong.getName());
            }
        });
    }

    private void cancelPreviousSong() {
        SongManager.getInstance().cancelDownload(previousSong);
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    /**
     * Always takes the new song and returns true for the first song or a different id. For
     * example, picking id 7 while id 7 is current returns false, and previousSong then points at
     * the old object.
     */
    public boolean updateCurrentSong(Song song) {
        previousSong = currentSong;
        currentSong = song;
        return previousSong == null || currentSong.getSongId() != previousSong.getSongId();
    }

    /**
     * Display state 1 shows the lyric player. The duration comes from the local music file and the
     * lyrics from the local zrc file.
     */
    public void showLocalPlayer(MiniPlayerLayout songLayout) {
        if (!isLocalMusicReady()) {
            ToastUtil.showLongToast("歌曲文件加载失败");
            return;
        }
        songLayout.setDisplayState(1);
        int totalTime = getDuration(currentSong.getLocalMusicFile().toString());
        songLayout.loadLyric(new File(currentSong.getLocalZrcFile().toString()), currentSong.getName(),
                totalTime);
    }

    private boolean isLocalMusicReady() {
        File localMusicFile = currentSong.getLocalMusicFile();
        return localMusicFile != null && localMusicFile.exists();
    }

    /**
     * Returns -1 when the activity is gone or the file cannot be opened (failures land in the
     * catch). Otherwise it returns MediaPlayer's duration in milliseconds, clamped at 0.
     */
    private int getDuration(String localpath) {
        if (isActivityGone()) {
            return -1;
        }
        int duration = -1;
        try {
            MediaPlayer mp = MediaPlayer.create(activity, Uri.fromFile(new File(localpath)));
            duration = mp.getDuration();
            duration = Math.max(duration, 0);
            mp.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    public boolean isAccompanyPlaying() {
        return accompanyPlaying;
    }

    /**
     * accompanyStarted turns true on the first start and is never cleared in this class.
     * accompanyPlaying, by contrast, follows pause, resume and stop.
     */
    private boolean accompanyStartedFlag() {
        return accompanyStarted;
    }

    public boolean isAccompanyStarted() {
        return accompanyStartedFlag();
    }

    /**
     * Before playing, the pitch is reset to level 0 and reapplied, so each new song starts at
     * ratio 1.0. Under AUTO_TUNE the song's melp file is attached after playback starts. The
     * server is then told which song is shown, and an error only shows a toast.
     */
    public class StartAccompanyAction extends NamedRunnable {
        private StartAccompanyAction() {
            super("StartAccompany");
        }

        @Override
        public void execute() {
            Logger.i(TAG, "start accompany " + currentSong.getName());
            accompanyPlaying = true;
            accompanyStarted = true;
            resetAccompanyPitch();
            setAccompanyPitch(accompanyPitch);
            recordingStudio.setAccompanyVolume(accompanyVolume, 1f);
            recordingStudio.startAccompany(currentSong.getLocalMusicFile().toString());

            if (audioEffect != null && audioEffect.getSongStyleId() == AudioEffectStyleEnum.AUTO_TUNE.getId()) {
                String melpPath = currentSong.getLocalMelpFilePath();
                if (!FileHelper.pathExists(melpPath)) {
                    melpPath = currentSong.getDefaultMelpPath();
                }
                audioInfo.setMelFilePath(melpPath);
                audioEffect.setAudioInfo(audioInfo);
                recordingStudio.setAudioEffect(audioEffect);
            }
            ApiClient.getInstance().getLiveApi().showLayer(this, getSessionId(), currentSong.getName(),
                    currentSong.getSongId(), new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String response, VolleyError e) {
                            if (e != null) {
                                ToastUtil.showShortToast(e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Clears accompanyPlaying before pausing the studio's accompaniment.
     */
    public class PauseAccompanyAction extends NamedRunnable {
        public PauseAccompanyAction() {
            super("PauseAccompany");
        }

        @Override
        public void execute() {
            accompanyPlaying = false;
            recordingStudio.pauseAccompany();
        }
    }

    /**
     * Sets accompanyPlaying again and resumes from the paused position in the studio.
     */
    public class ResumeAccompanyAction extends NamedRunnable {
        public ResumeAccompanyAction() {
            super("ResumeAccompany");
        }

        @Override
        public void execute() {
            accompanyPlaying = true;
            recordingStudio.resumeAccompany();
        }

    }

    /**
     * Under AUTO_TUNE, if the song's own melp file exists, the effect is switched back to the
     * default melp path before the accompaniment stops.
     */
    public class StopAccompanyAction extends NamedRunnable {
        public StopAccompanyAction() {
            super("StopAccompany");
        }

        @Override
        public void execute() {
            accompanyPlaying = false;

            if (audioEffect != null && audioEffect.getSongStyleId() == AudioEffectStyleEnum.AUTO_TUNE.getId()
                    && currentSong != null && FileHelper.pathExists(currentSong.getLocalMelpFilePath())) {
                audioInfo.setMelFilePath(currentSong.getDefaultMelpPath());
                audioEffect.setAudioInfo(audioInfo);
                recordingStudio.setAudioEffect(audioEffect);
            }
            recordingStudio.stopAccompany();
        }

    }

    /**
     * On success the session is stored here and passed to the activity if it is still valid. The
     * callback is always invoked with the outcome, and the same SessionInfo later feeds getRtmp
     * and getSessionId.
     */
    public void createSession(String title, String frontCoverWidth, double latitude,
            double longitude, int showTimeType, int cameraDirection, int source,
            final SessionCallback callback) {
        ApiClient.getInstance().getLiveApi().startLive(this, title, frontCoverWidth, latitude, longitude, showTimeType,
                cameraDirection, source, new ApiResponseListener<SessionInfo>() {
                    @Override
                    public void handleResult(SessionInfo sessionInfo, VolleyError error) {
                        if (error == null) {
                            PublishStudio.this.sessionInfo = sessionInfo;
                            if (!isActivityGone()) {
                                activity.setSessionInfo(sessionInfo);
                            }
                        }
                        callback.onResult(error == null);
                    }
                }.enableErrorToast());
    }

    /**
     * Works like the other overload, but the server call carries an address string in place of the
     * numeric source.
     */
    public void createSession(String title, String frontCoverWidth, double latitude,
            double longitude, int showTimeType, int cameraDirection, String address,
            final SessionCallback callback) {
        ApiClient.getInstance().getLiveApi().startLiveWithBgImage(this, title, frontCoverWidth, latitude, longitude, showTimeType,
                cameraDirection, address, new ApiResponseListener<SessionInfo>() {
                    @Override
                    public void handleResult(SessionInfo sessionInfo, VolleyError error) {
                        if (error == null) {
                            PublishStudio.this.sessionInfo = sessionInfo;
                            if (!isActivityGone()) {
                                activity.setSessionInfo(sessionInfo);
                            }
                        }
                        callback.onResult(error == null);
                    }
                }.enableErrorToast());
    }

    /**
     * The returned node, possibly empty, is stored for shouldUseNgb. Success, an empty result and
     * errors only produce stats events; the response is cast to String.
     */
    void fetchNodeUrl() {
        ApiClient.getInstance().getLiveApi().fetchChannelUrl(this, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleNode((String) response);
            }

            public void handleNode(String nodeUrl) {
                PublishStudio.this.nodeUrl = nodeUrl;
                if (CommonUtil.isEmpty(nodeUrl)) {
                    StatsUtils.onEventWithLabel(activity, "网宿推流节点", "error_nullURL");
                } else {
                    StatsUtils.onEventWithLabel(activity, "网宿推流节点", "succ");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (e != null) {
                    StatsUtils.onEventWithLabel(activity, "网宿推流节点", "error_" + e);
                }
            }
        });
    }

    public final SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /**
     * Null is ignored, so this cannot clear a session.
     */
    public final void setSessionInfo(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            return;
        }
        this.sessionInfo = sessionInfo;
    }

    /**
     * Requires sessionInfo to be set.
     */
    public int getAnchorId() {
        return getSessionInfo().getAnchorid();
    }

    public String getAnchorAvatar() {
        return getSessionInfo().getAnchorinfo() != null ? getSessionInfo().getAnchorinfo().getHeadPhoto() : "";
    }

    /**
     * Returns 0 when there is no session; the reports and server calls then carry 0.
     */
    public final int getSessionId() {
        return sessionInfo != null ? sessionInfo.getSessionid() : 0;
    }

    public final Rtmp getRtmp() {
        return sessionInfo != null ? sessionInfo.getRtmp() : null;
    }

    /**
     * Ignored without a session or with a null rtmp. switchCdn's retry uses it to install the new
     * address.
     */
    public void setRtmp(Rtmp rtmp) {
        if (sessionInfo != null && rtmp != null) {
            Logger.i(TAG, " setRtmp publish url:" + rtmp.getPublishUrl());
            sessionInfo.setRtmp(rtmp);
        }
    }

    /**
     * Keeps the scheme, path and query of the current publish URL and takes only the host from
     * ngbUrl; any port is dropped. Fixed extra parameters are then appended with a leading '&',
     * and the result replaces the publish URL.
     */
    private void applyNgbUrl(String ngbUrl) {
        if (sessionInfo != null &&
                sessionInfo.getRtmp() != null &&
                CommonUtil.isNotEmpty(ngbUrl)) {
            URI wangsuUri;
            String wangsuUrl = null;
            try {
                wangsuUri = new URI(ngbUrl);
                URI originUri = new URI(sessionInfo.getRtmp().getPublishUrl());
                wangsuUrl = new URI(originUri.getScheme(), wangsuUri.getHost(),
                        originUri.getPath(), originUri.getQuery(), null).toString();

                String addParams = "&wsiphost=ipdbm&wsHost=wspush01.live.example";
                wangsuUrl += addParams;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            Logger.e(TAG, "NGB url:" + wangsuUrl);
            sessionInfo.getRtmp().setPublishUrl(wangsuUrl);
        }
    }

    public final String getWsUrl() {
        return sessionInfo != null ? sessionInfo.getWs_url() : null;
    }

    public boolean isNgbActive() {
        return ngbActive;
    }

    private String getNodeUrl() {
        return nodeUrl;
    }

    /**
     * Requires a non-empty node from fetchNodeUrl and an RTMP info whose getIsNeedNGB() is 1.
     */
    protected boolean shouldUseNgb() {
        return CommonUtil.isNotEmpty(getNodeUrl()) && getRtmp() != null && getRtmp().getIsNeedNGB() == 1;
    }

    /**
     * Sets the flag before rewriting the URL, so reports made during the retry use the WS IP and
     * the NGB marker.
     */
    protected synchronized void switchToNgb() {
        ngbActive = true;
        applyNgbUrl(getNodeUrl());
    }

    void setPublishingState(boolean isPublishing) {
        Logger.i(TAG, " setPublishingState:" + isPublishing);
        this.publishing = isPublishing;
    }

    public boolean isPublishing() {
        return this.publishing;
    }

    public boolean isLayoutVisible(MiniPlayerLayout songLayout) {
        return songLayout != null &&
                songLayout.getVisibility() == View.VISIBLE && songLayout.getParent() != null;
    }

    /**
     * The result is only logged with desc; failures are not retried.
     */
    public void endLive(final String desc) {

        ApiClient.getInstance().getLiveApi().endLive(activity, getSessionId(), new ApiResponseListener<SessionInfo>() {
            @Override
            public void handleResult(SessionInfo sessionInfo, VolleyError volleyError) {
                if (volleyError == null) {
                    Logger.i(TAG, "下播 " + desc);
                } else {
                    Logger.e(TAG, "下播 请求接口失败 " + desc);
                }
            }
        });
    }

    /**
     * With NGB active it reports the WS IP and a fixed marker; otherwise it reports the resolved
     * address of the publish host and the URL. If the host cannot be resolved, the report is
     * skipped and a stats event is logged.
     */
    protected void reportTimeout() {
        if (getRtmp() == null) {
            return;
        }
        try {
            String host = CommonUtil.getHost(getRtmp().getPublishUrl());
            ApiClient.getInstance().getStatsApi().reportPublishTimeout(this, getAnchorId(),
                    getSessionId(), isNgbActive() ? getRtmp().getWSIP() : Inet4Address.getByName(host).getHostAddress(),
                    isNgbActive() ? "WS_NGB" : getRtmp().getPublishUrl(),
                    new ApiResponseListener() {
                        @Override
                        public void handleResult(Object response, VolleyError e) {
                            if (e != null) {
                                StatsUtils.onEventWithLabel(activity, "推流上报解析出错", "TimeoutReport_" + e);
                            }
                        }
                    });
        } catch (UnknownHostException e) {
            e.printStackTrace();
            StatsUtils.onEventWithLabel(activity, "推流上报解析出错", "TimeoutReport");
        }
    }

    /**
     * Uses the same target choice and unresolved-host handling as reportTimeout, without a result
     * listener.
     */
    protected void reportAdaptiveBitrate() {
        if (getRtmp() == null) {
            return;
        }
        try {
            String host = CommonUtil.getHost(getRtmp().getPublishUrl());
            ApiClient.getInstance().getStatsApi().reportPublishAdaptiveBitrate(this, getAnchorId(),
                    getSessionId(), isNgbActive() ? getRtmp().getWSIP() : Inet4Address.getByName(host).getHostAddress(),
                    isNgbActive() ? "WS_NGB" : getRtmp().getPublishUrl());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            StatsUtils.onEventWithLabel(activity, "推流上报解析出错", "AdaptiveBitrateReport");
        }
    }

    /**
     * Logs the failing URL, then reports with the same target choice as reportTimeout.
     */
    protected void reportPublishError() {
        if (getRtmp() == null) {
            return;
        }
        Logger.e(TAG, "reportPubError 推流出错地址:" + getRtmp().getPublishUrl());
        try {
            String host = CommonUtil.getHost(getRtmp().getPublishUrl());
            ApiClient.getInstance().getStatsApi().reportPublishFailure(this, getAnchorId(),
                    getSessionId(), isNgbActive() ? getRtmp().getWSIP() : Inet4Address.getByName(host).getHostAddress(),
                    isNgbActive() ? "WS_NGB" : getRtmp().getPublishUrl());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            StatsUtils.onEventWithLabel(activity, "推流上报解析出错", "ConnectRTMPServerFailedReport");
        }
    }

    /**
     * With a live activity, it ends the live on the server (title is only log text), closes the
     * socket, and queues the exit dialog with msg through the handler.
     */
    protected void notifyPublishFailed(String title, String msg) {
        if (!isActivityGone()) {
            endLive(title);
            WebSocketMessageController.getInstance().close(true);
            Message msgObj = handler.obtainMessage(MSG_PUBLISH_FAILED, msg);
            handler.sendMessage(msgObj);
        } else {
            Logger.e(TAG, "showExitDialog publishActivity is null");
            if (AppFlags.enabled) {
                ToastUtil.showShortToast("publishActivity is null");
            }
        }
    }

    /**
     * While exitDialog is non-null, retryOnFailure stops retrying. Confirming ends the session,
     * and any dismissal clears the field.
     */
    private void showExitConfirm(String msg) {
        this.exitDialog = DialogUtils.showDialog(activity, msg, "", "退出", false, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifySessionEnded();
            }
        });
        this.exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                exitDialog = null;
            }
        });
    }

    /**
     * Runs on a new thread because resolving the host is a network lookup; any failure is
     * swallowed. The list order is session id, client IP, target IP, target URL, time, fps, sps,
     * CPU, memory, network intensity and description.
     */
    protected void reportStatistics(final long time, final int fps, final int sps, final float overallCPURate,
            final float overallMEMRate, final float netIntensity, final String des) {
        if (getRtmp() == null) {
            return;
        }
        Thread hhh = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String host = CommonUtil.getHost(getRtmp().getPublishUrl());
                    List<String> list = new ArrayList<>();
                    list.add(String.valueOf(getSessionId()));
                    list.add(GlobalConfigManager.getInstance().getServerConfig().getClientIp());
                    list.add(isNgbActive() ? getRtmp().getWSIP() : Inet4Address.getByName(host).getHostAddress());
                    list.add(isNgbActive() ? "WS_NGB" : getRtmp().getPublishUrl());
                    list.add(String.valueOf(time));
                    list.add(String.valueOf(fps));
                    list.add(String.valueOf(sps));
                    list.add(String.valueOf(overallCPURate));
                    list.add(String.valueOf(overallMEMRate));
                    list.add(String.valueOf(netIntensity));
                    list.add(des);
                    ApiClient.getInstance().getStatsApi().reportPublishCdn(this,
                            new Gson().toJson(list), sps, getSessionId(), getAutoBalanceBitRate());
                } catch (Exception e) {
                    //ignore
                }
            }
        });

        hhh.start();
    }

    /**
     * The start time is in seconds, and the cpu and iso fields are always 0. fps comes from
     * calculateFps, which also updates its sample.
     */
    protected void reportBitrateStats(int upBandwidth, int downBandwidth) {
        long fps = calculateFps();

        JSONObject json = new JSONObject();
        try {
            json.put("starttime", System.currentTimeMillis() / 1000);
            json.put("uploadbitrate", upBandwidth);
            json.put("compressbitrate", downBandwidth);
            json.put("cpudata", 0);
            json.put("fpsdata", fps);
            json.put("isodata", "0");
            json.put("sysversion", Build.VERSION.RELEASE);
            json.put("appversion", "android" + DeviceUtils.getAppVersion());
            json.put("device", Build.BRAND + Build.MODEL);
            String result = json.toString();
            ApiClient.getInstance().getStatsApi().reportBitrateMonitor(this,
                    result, getSessionId(), getAutoBalanceBitRate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call returns 24 and only records the sample. After that it returns frames per
     * elapsed second; for example, 240 new frames over 10000 ms gives 1000*240/10000 = 24.
     */
    private long calculateFps() {
        long fps = 24;
        if (this.previewScheduler != null) {
            long count = previewScheduler.getCurrentFrames();
            if (lastFrameTime != 0) {
                fps = 1000 * (count - lastFrameCount) / (System.currentTimeMillis() - lastFrameTime);
            }
            lastFrameCount = count;
        }
        lastFrameTime = System.currentTimeMillis();
        return fps;
    }

    /**
     * The session's push configs take priority; otherwise the server config value is used.
     */
    protected int getAutoBalanceBitRate() {
        if (getSessionInfo() != null) {
            CommonPushConfigs commonPushConfigs = getSessionInfo().getCommonpushConfigs();
            if (commonPushConfigs != null) {
                return commonPushConfigs.getEnableAutoBalanceBitRate();
            }
        }
        return GlobalConfigManager.getInstance().getServerConfig()
                .getEnableAutoBalanceBitRate();
    }

    private boolean isActivityGone() {
        return !ActivityUtils.isActivityValid(activity);
    }

    /**
     * Requires the studio built by initStudio.
     */
    public void startScreenRecord(String saveVideoFilePath) {
        recordingStudio.startScreenRecord(saveVideoFilePath);
    }

    public void stopScreenRecord() {
        recordingStudio.stopScreenRecord();
    }

    public void switchFrontCameraMirror() {
        if (previewScheduler != null) {
            previewScheduler.switchFrontCameraMirror();
        }
    }

    public boolean isOutputMirror() {
        if (previewScheduler != null) {
            return previewScheduler.isOutputMirror();
        }
        return false;
    }

    public void setPublishListener(PublishEventListener publishListener) {
        this.publishListener = publishListener;
    }

    public TortavioRecordingPreviewView getPreviewView() {
        return previewView;
    }

    public void setFaceDetectConfig(String facePointsFileFullPath) {
        if (filterParam != null) {
            filterParam.setFaceDetectConfigFile(facePointsFileFullPath);
            applyBeautifyParams();
            if (previewScheduler != null) {
                previewScheduler.switchPreviewFilter(activity.getAssets(),
                        filterParam, false);
            }
        }
    }

    public void setStopListener(PublishStopListener stopListener) {
        this.stopListener = stopListener;
    }

    /**
     * Only active in camera-off mode; the "lyric$" prefix tags the SEI payload.
     */
    public void updateLyricSei(String lyric) {
        if (previewScheduler != null && !cameraEnabled) {
            previewScheduler.updateSei("lyric$" + lyric);
        }
    }

    /**
     * The preview fills the screen unless an override size (a PK transcoding layout) is set.
     */
    public boolean isFullscreen() {
        return overrideWidth == 0;
    }

    /**
     * Leaving the foreground drops a pending surface check, so publishing is not restarted while
     * the app is hidden; coming back schedules a new check.
     */
    public void setForeground(boolean foreground) {
        if (foreground) {
            scheduleSurfaceCheck();
        } else {
            handler.removeMessages(MSG_SURFACE_CHECK);
        }
    }

    /**
     * In audio-only publishing the picture sent as video is replaced by the image at path. A path
     * that does not decode keeps the current picture.
     */
    public void setBgPath(String path) {
        // Camera mode and an empty path both leave the picture unchanged.
        if (cameraEnabled || TextUtils.isEmpty(path)) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        audioSmallBitmap = bitmap;
        // The field is updated as well as the config, because every later buildPublishConfig
        // copies audioSmallBitmap back into the config.
        buildPublishConfig().audioSmallBm = bitmap;
        if (previewScheduler != null) {
            previewScheduler.updatePublishConfig();
        }
    }

    /**
     * The rank text travels in the stream's SEI like the lyrics; an empty text clears it.
     */
    public void setRankContent(String content) {
        if (previewScheduler != null) {
            previewScheduler.updateSei("rank$" + content);
        }
    }

    /**
     * onPreviewStopped comes from the camera-mode scheduler's stop, and onStudioStopped from the
     * recording studio's stoppedSuccess.
     */
    public interface PublishStopListener {
        void onPreviewStopped();

        void onStudioStopped();
    }

    /**
     * Runs from MSG_REPORT_LIVE_RETRY; the counter is incremented before the new attempt.
     */
    private void retryReportLive() {
        reportRetryCount++;
        Logger.i(TAG, "retryReportLiveRunnable retryCount:" + reportRetryCount);
        reportLive();
    }

    /**
     * A null reply, including any error, is retried after 100 ms while fewer than 3 retries have
     * been made, so at most 4 requests are sent. The last failure shows the error as a toast and
     * resets the count.
     */
    private void reportLive() {
        ApiClient.getInstance().getLiveApi().readyLive(this, getSessionId(),
                new ApiResponseListener<String>() {

                    @Override
                    public void handleResult(String massage, VolleyError e) {
                        handler.removeMessages(MSG_REPORT_LIVE_RETRY);
                        if (massage == null) {
                            if (reportRetryCount < 3) {
                                handler.sendEmptyMessageDelayed(MSG_REPORT_LIVE_RETRY, 100);
                            } else {
                                reportRetryCount = 0;
                                if (e != null) {
                                    ToastUtil.showShortToast(e.getMessage());
                                }
                            }
                        } else {
                            reportRetryCount = 0;
                        }
                    }
                });

    }

    private void submitResume() {
        taskExecutor.submitTask(resumeAction);
    }

    private void submitStart() {
        taskExecutor.submitTask(startAction);
    }

    private void submitPause() {
        taskExecutor.submitTask(pauseAction);
    }

    /**
     * Public because onSongSelected callers and the retry path rely on it; like the other submits,
     * it only queues the shared action.
     */
    public void submitStop() {
        taskExecutor.submitTask(stopAction);
    }

    /**
     * Only when a scheduler exists: the view is detached (on a later post) and rendering stops.
     */
    public void stopPreview() {
        if (previewScheduler != null) {
            removePreview();
            previewScheduler.stop();
        }
    }

    public void setHeadsetMode(boolean headsetMode) {
        if (recordingStudio != null) {
            recordingStudio.headset(headsetMode);
        }
    }

    /**
     * Can only switch headset mode on when ear monitoring applies; it never switches it off.
     */
    public void refreshHeadset() {
        if (recordingStudio != null) {
            if (isEarMonitorEnabled()) {
                recordingStudio.headset(true);
            }
        }
    }

    public interface SessionCallback {
        void onResult(boolean result);
    }

    public interface PublishEventListener {
        void onTimeTick(int time);

        void onSongCompleted(Song song);
    }

    /**
     * onPublishSuccess follows each first frame, onPublishTimeout follows studio timeouts while
     * publishing, and onPublishClosed follows the end of the session or the user's exit.
     */
    public interface LifecycleListener {
        void onPublishSuccess();

        void onPublishTimeout();

        void onPublishClosed();
    }



    /**
     * Runs inside retry just before startPublish, so an address change is applied after the old
     * recording stopped.
     */
    interface RetryAction {
        void onRetry();
    }

    /**
     * Created once per PublishStudio, so its two flags last for the whole studio. In particular, a
     * CDN switch succeeds at most once.
     */
    private class StudioStateListener implements VideoRecordingStudio.RecordingStudioStateCallback {
        boolean cdnSwitched = false;
        /**
         * Set after a successful CDN switch so that the first frame on the new address reports it
         * to the server.
         */
        boolean addrChangePending = false;

        @Override
        public void onConnectRTMPServerSuccessed() {
            // A connect alone does not report the live; that waits for the first frame.
            Logger.i(TAG, "onConnectRTMPServerSuccessed");
            setPublishingState(true);
            reportRetryCount = 0;
        }

        @Override
        public void sendFirstFrameSuccessCallback() {
            // The ready report is sent only on the first frame after awaitingFirstFrame was armed.
            // Marking AudioPublisherState as living makes further startPublish calls return early
            // until stoppedSuccess.
            Logger.d(TAG, "sendFirstFrameSuccessCallback");
            if (awaitingFirstFrame) {
                awaitingFirstFrame = false;
                reportLive();
            }
            AudioPublisherState.startLiving();
            onStreamReady();
        }

        @Override
        public void stoppedSuccess() {
            // Clearing stopping releases any surface held back by the preview view's pending
            // handover.
            Logger.d(TAG, "stoppedSuccess");
            AudioPublisherState.stopLiving();
            stopping = false;
            if (stopListener != null) {
                stopListener.onStudioStopped();
            }
        }

        @Override
        public void onConnectRTMPServerFailed() {
            setPublishingState(false);
            Logger.e(TAG, "onConnectRTMPServerFailed");
            reportPublishError();
            retryOnFailure(true);
        }

        @Override
        public void onStartRecordingException(StartRecordingException e) {
            setPublishingState(false);
            Logger.e(TAG, "onStartRecordingException" + e.getMessage());
            if (!isActivityGone()) {
                StatsUtils.onEvent(activity, "直播失败权限问题");
                notifyPublishFailed("录音权限问题", "录制失败，请检查录音权限");
            }
        }

        @Override
        public void onPublishTimeOut(int errorCode) {
            Logger.e(TAG, " onPublishTimeOut:" + errorCode);
            if (!isPublishing()) {
                Logger.e(TAG, " not in publish state return");
                return;
            }
            handler.sendEmptyMessage(MSG_TIMEOUT);
            setPublishingState(false);
            reportTimeout();
            if (errorCode == 110) {
                notifyPublishFailed("直播异常", "直播异常啦,请重新开播(60秒内重新开播会保留热门位置)");
                return;
            }
            buildPublishConfig().publishRetryCount = buildPublishConfig().publishRetryCount + 1;
            retryOnFailure(false);
        }

        @Override
        public void adaptiveVideoQuality(int qualityLevel) {
            boolean retryFlag = false;
            int maxBitrate = 520000;
            int minBitrate = 520000;
            int quality = 24;
            boolean warning = false;
            switch (qualityLevel) {
                case -1:
                    retryFlag = true;
                    break;
                case 1:
                    maxBitrate = 390000;
                    minBitrate = 390000;
                    quality = 20;
                    break;
                case 2:
                    maxBitrate = 300000;
                    minBitrate = 300000;
                    quality = 15;
                    warning = true;
                    break;
                default:
                    break;
            }
            if (retryFlag) {
                reportAdaptiveBitrate();
                retryOnFailure(false);
            } else {
                Logger.d(TAG, "由于当前网络环境较差，已切换至流畅模式。如需使用高清模式，请改善所处网络环境后重新开播！[" + maxBitrate / 1024 + "Kbps, " + quality + "]");
                if (warning && activity != null) {
                    ToastUtil.showLongToast(R.string.video_quality_low);
                }
                if (previewScheduler != null) {
                    previewScheduler.adaptiveVideoQuality(minBitrate, maxBitrate, quality);
                }
            }
        }

        @Override
        public void hotAdaptiveVideoQuality(int bwKbps, int minKbps, int quality) {
            Logger.v(TAG, String.format("hotAdaptiveVideoQuality: maxBitrate:%d, fps:%d", bwKbps, quality));
            if (bwKbps < 0) {
                onPublishTimeOut(-1);
            } else if (previewScheduler != null) {
                previewScheduler.hotConfigQuality(bwKbps * 1024, minKbps * 1024, quality);
            }
        }

        @Override
        public void statisticsBitrateCallback(int upBandwidth, int downBandwidth) {
            reportBitrateStats(upBandwidth, downBandwidth);
        }

        @Override
        public void statisticsCallback(long time, int fps, int sps, float overallCPURate,
                float overallMEMRate, float netIntensity, String des) {
            reportStatistics(time, fps, sps, overallCPURate, overallMEMRate, netIntensity, des);
        }

        @Override
        public void beginStop() {
            Logger.d(TAG, "beginStop========");
            stopping = true;
            handler.removeMessages(MSG_SURFACE_CHECK);
        }

        /**
         * Tells lifecycle listeners of success, reports a new CDN address once, and sends a
         * pending resume 500 ms later with the current session counter.
         */
        private void onStreamReady() {
            handler.sendEmptyMessage(MSG_PUBLISH_OK);

            if (addrChangePending) {
                addrChangePending = false;
                if (getRtmp() != null) {
                    ApiClient.getInstance().getLiveApi().changePublishAddr(this, getSessionId(),
                            getRtmp().getPublishUrl(), new ApiResponseListener<String>() {
                                @Override
                                public void handleResult(String massage, VolleyError e) {
                                    Logger.i(TAG, "changePublishAddr result:" + massage);
                                }
                            });
                }
            }
            if (pendingResume) {
                pendingResume = false;
                SerializableUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WebSocketMessageController.getInstance().sendResume(sessionCounter.get());
                    }
                }, 500);
            }
        }

        /**
         * Stops everything, including a playing accompaniment. After 1 s, if the surface is ready,
         * it applies the action and calls startPublish; if the surface is not ready, the retry is
         * dropped.
         */
        private void retry(final RetryAction action) {
            ToastUtil.showShortToast("正在为您重试！");
            stopRecordingWithAccompany();
            SerializableUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (previewReady) {
                        if (action != null) {
                            action.onRetry();
                        }
                        startPublish();
                    }
                }
            }, 1000);
        }

        /**
         * The ladder is: a plain reconnect for connect failures while connectRetries lasts, then
         * NGB once, then a CDN switch once, then failure. For example, connect failures go
         * reconnect, NGB, reconnect, CDN switch, reconnect, then the failure dialog. Nothing
         * happens if the activity is gone or the exit dialog is shown.
         */
        private void retryOnFailure(final boolean cnnFailed) {
            SerializableUtils.post(new Runnable() {
                public void run() {
                    if (isActivityGone() || exitDialog != null) {
                        return;
                    }

                    if (cnnFailed && connectRetries > 0) {
                        connectRetries--;
                        Logger.e(TAG, "retry ConnectFailed");
                        retry(null);
                        return;
                    }

                    if (!cdnSwitched && !isNgbActive() && shouldUseNgb()) {
                        Logger.e(TAG, "retry NGB");
                        connectRetries = 1;
                        retry(new RetryAction() {
                            @Override
                            public void onRetry() {
                                switchToNgb();
                            }
                        });
                        return;
                    }

                    if (!cdnSwitched) {
                        Logger.e(TAG, "retry cdnSwitch");
                        switchCdn(cnnFailed);
                        return;
                    }

                    Logger.e(TAG, "retry all failed");
                    stopRecording();
                    notifyPublishFailed(cnnFailed ? "连接失败" : "连接超时",
                            "您的网络太差,请重新开播(60秒内重新开播会保留热门位置)");
                }
            });
        }

        /**
         * Asks the server for another push address for the current URL, flagging whether NGB is
         * on. An empty answer fails with a dialog. Otherwise the listener marks the switch as
         * used, restores one reconnect, flags the address report, and retries with NGB off and the
         * new RTMP info.
         */
        private synchronized void switchCdn(final boolean cnnFailed) {
            if (getRtmp() == null) {
                return;
            }
            ApiClient.getInstance().getLiveApi().getRePushAddr(this, getRtmp().getPublishUrl(),
                    getSessionId(), isNgbActive() ? 1 : 0, new ApiResponseListener<Rtmp>() {
                        @Override
                        public void handleResult(final Rtmp rtmp, VolleyError e) {
                            if (rtmp == null || TextUtils.isEmpty(rtmp.getPublishUrl())) {
                                Logger.e(TAG, "cdnSwitch error:" + (EmptyUtils.isNull(e) ? null : VolleyErrorHelper.getAllMessage(activity, e)));
                                stopRecording();
                                notifyPublishFailed(
                                        cnnFailed ? "连接失败" : "连接超时",
                                        "cdn切换失败,请重新开播(60秒内重新开播会保留热门位置)");
                            } else {
                                Logger.w(TAG, "cdnSwitch 您的网络太差,为您尝试切换其他线路重试");
                                cdnSwitched = true;
                                connectRetries = 1;
                                addrChangePending = true;
                                retry(new RetryAction() {
                                    @Override
                                    public void onRetry() {
                                        Logger.d(TAG, "changePublishUrl:" + rtmp.getPublishUrl());
                                        ngbActive = false;
                                        setRtmp(rtmp);
                                    }
                                });
                            }
                        }
                    });
        }
    }
}
