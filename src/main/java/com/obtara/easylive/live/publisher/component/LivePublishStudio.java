/*
 * Drives live publishing for the user holding the mic, on top of PublishStudio: it asks the room
 * service whether the user still holds the mic, restarts publishing when so, and reacts to the
 * recording engine through one RecordingStateListener. Connection failures, timeouts and forced
 * quality drops end in handleMicKickoff, which either retries after a one-second stop, switches to
 * the Ngb path once, or shows a single error dialog that ends the mic. The pendingResume flag
 * links a resumed session to its first sent frame, which then triggers a resume message over the
 * web socket. UI work and restarts are posted to the main thread through MainThreadUtils.
 */
package com.obtara.easylive.live.publisher.component;

import android.content.DialogInterface;

import com.tortavio.live.R;
import com.tortavio.songstudio.recording.exception.StartRecordingException;
import com.tortavio.songstudio.recording.video.VideoRecordingStudio;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.global.AppFlags;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.MainThreadUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LivePublishStudio extends PublishStudio {

    private static final String TAG = "RoomPublishStudio";

    /**
     * One listener instance, created in the constructor, is handed out by getStateCallback for the
     * whole life of this studio.
     */
    private VideoRecordingStudio.RecordingStudioStateCallback stateCallback;

    public LivePublishStudio(LiveBaseActivity activity) {
        super(activity);
        stateCallback = new RecordingStateListener();
    }

    @Override
    public void requestSessionVerify(CheckCallback callback) {
        setSessionInfo(LiveMicManager.getInstance().getSessionInfo());
        if (sessionInfo == null) {
            return;
        }
        ApiClient.getInstance().getRoomService().verifyRoom(sessionInfo.getAnchorid(), sessionInfo.getSessionid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver2<SessionInfo>() {
                    @Override
                    public void onSuccess(SessionInfo data) {
                        handleVerifyResult(data);
                    }
                });
    }

    @Override
    public void startPublish() {
        // The tick handler doubles as a first-run marker: the preview is initialised only on the
        // first call, while initStudio runs on every start, including restarts from
        // scheduleRecheck.
        if (tickHandler == null) {
            tickHandler = new TickHandler();
            initPreview();
        }
        initStudio();
        super.startPublish();
    }

    private void handleVerifyResult(SessionInfo data) {
        Logger.info(TAG, " handleVerifyResult");
        // A missing response, mic info or mic user means the user no longer holds the mic, so the
        // screen switches to the live view.
        if (data == null || data.curmicinfo == null || data.curmicinfo.userinfo == null) {
            Logger.info(TAG, "handleVerifyResult 已经不是自己在麦，切换到拉流");
            LiveMicManager.getInstance().showLiveView();
            return;
        }
        // The fresh session and mic info are stored in LiveMicManager before checking who holds
        // the mic, so they are updated in both outcomes.
        LiveMicManager.getInstance().setSessionInfo(data);
        if (data.curmicinfo != null && data.curmicinfo.userinfo != null) {
            LiveMicManager.getInstance().setMicInfo(data.curmicinfo);
            // The anchor id changes only for control mic info; otherwise the previous value stays.
            if (data.curmicinfo.isControlMic()) {
                LiveMicManager.getInstance().setCurLiveAnchorId(data.curmicinfo.userinfo.userId);
            }
        } else {
            LiveMicManager.getInstance().setCurLiveAnchorId(0);
        }
        if (UserSession.isCurrentUser(data.curmicinfo.userinfo.userId)) {
            Logger.info(TAG, "handleVerifyResult 继续推流");
            if (activity != null) {
                Logger.error(TAG, "web socket is closed try to connect : " + activity);
                // Reconnects the web socket with this session's URL, user id and session id before
                // publishing restarts.
                activity.connectWebSocket(getWsUrl(), UserSession.getUserInfo().getUserId(), getSessionId());
            }
            // A dialog left from an earlier failure is closed, since the user is back on the mic.
            if (exitDialog != null) {
                exitDialog.dismiss();
                exitDialog = null;
            }
            // Set before the restart so that sendFirstFrameSuccessCallback sends the resume
            // message once the first frame is out.
            pendingResume = true;
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    startPublish();
                }
            });
        } else {
            Logger.info(TAG, "handleVerifyResult 已经不是自己在麦，切换到拉流");
            LiveMicManager.getInstance().showLiveView();
        }
    }

    @Override
    public VideoRecordingStudio.RecordingStudioStateCallback getStateCallback() {
        return stateCallback;
    }

    protected void showErrorDialog(final String title) {
        // The dialog is built on the main thread and only when none is showing, so a burst of
        // errors ends the mic once and shows one dialog; dismissing it clears exitDialog so a
        // later error can show a new one.
        if (activity != null) {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (exitDialog == null) {
                        LiveMicManager.getInstance().endMic();
                        exitDialog = DialogUtils.showDialog(activity, title, "", "确定", false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                LivePublishStudio.this.exitDialog = null;
                            }
                        });
                    }
                }
            });
        }
    }

    private class RecordingStateListener implements VideoRecordingStudio.RecordingStudioStateCallback {

        @Override
        public void onConnectRTMPServerSuccessed() {
            Logger.info(TAG, " onConnectRTMPServerSuccessed");
            // A successful connection marks the studio as publishing, which onPublishTimeOut
            // requires before it acts.
            setPublishingState(true);
        }

        @Override
        public void beginStop() {

        }

        @Override
        public void onConnectRTMPServerFailed() {
            setPublishingState(false);
            Logger.info(TAG, " onConnectRTMPServerFailed");
            // Connection failure passes autoRetry true, so remaining connectRetries are spent on
            // restarts before any fallback.
            reportPublishError();
            handleMicKickoff(true);
        }

        @Override
        public void onStartRecordingException(StartRecordingException e) {
            Logger.error(TAG, " onStartRecordingException");
            setPublishingState(false);
            // A recording start failure is reported with a stats event and an error dialog;
            // without an activity only a toast and a log line appear, and only when
            // AppFlags.enabled is set.
            if (activity != null) {
                StatsUtils.onEvent(activity, "直播失败权限问题");
                showErrorDialog("录制失败，请检查录音权限");
            } else {
                if (AppFlags.enabled) {
                    ToastUtil.showShortToast("mPublishComponent.getActivity() is null");
                    Logger.info(TAG, "mPublishComponent.getActivity() is null");
                }
            }
        }

        @Override
        public void onPublishTimeOut(int errorCode) {
            Logger.info(TAG, " onPublishTimeOut：" + errorCode);
            // Timeouts while not publishing are ignored, so repeated timeouts act once until a new
            // connection succeeds and sets the state again.
            if (!isPublishing()) {
                Logger.error(TAG, " not in publish state return");
                return;
            }
            setPublishingState(false);
            reportTimeout();
            // Error code 110 leads to notifyPublishFailed with a restart notice instead of the
            // retry path; every other code, including the -1 sent by hotAdaptiveVideoQuality, goes
            // to handleMicKickoff without auto retry.
            if (errorCode == 110) {
                notifyPublishFailed("直播异常", "直播异常啦,请重新开播(60秒内重新开播会保留热门位置)");
            } else {
                handleMicKickoff(false);
            }
        }

        @Override
        public void sendFirstFrameSuccessCallback() {
            // The first sent frame is what marks the state as living and tells the lifecycle
            // listener that publishing succeeded.
            AudioPublisherState.startLiving();
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (lifecycleListener != null) {
                        lifecycleListener.onPublishSuccess();
                    }
                }
            });
            // Clearing pendingResume before posting makes the resume message go out once per
            // resumed session; it is delayed 500 ms and carries the current sessionCounter value.
            if (pendingResume) {
                pendingResume = false;
                MainThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WebSocketMessageController.getInstance().sendResume(sessionCounter.get());
                    }
                }, 500);
            }
        }

        @Override
        public void adaptiveVideoQuality(int currentQuality) {
            // Maps a quality level to a restart or an in-place change. Example: level 2 gives 15
            // fps with preKbps and maxKbps both 300000, logs 292 Kbps (300000 / 1024 in integer
            // math) and shows the low-quality toast; level 1 gives 20 fps at 390000 / 390000
            // without toast; any other level except -1 keeps 24 fps at 520000 / 520000. Only -1
            // leaves needRestart true.
            boolean needRestart = true;
            boolean needToast;
            int fps = 24;
            int preKbps = 390000;
            int maxKbps = 520000;
            switch (currentQuality) {
                case -1:
                    needToast = false;
                    preKbps = 520000;
                    break;
                case 1:
                    fps = 20;
                    needToast = false;
                    needRestart = false;
                    maxKbps = 390000;
                    break;
                case 2:
                    fps = 15;
                    needToast = true;
                    preKbps = 300000;
                    needRestart = false;
                    maxKbps = 300000;
                    break;
                default:
                    needToast = false;
                    preKbps = 520000;
                    needRestart = false;
                    break;
            }

            // The restart path reports the adaptive bitrate event and kicks off without auto
            // retry, ignoring the fps and bitrate values set above.
            if (needRestart) {
                reportAdaptiveBitrate();
                handleMicKickoff(false);
            } else {
                Logger.debug(TAG, "由于当前网络环境较差，已切换至流畅模式。如需使用高清模式，请改善所处网络环境后重新开播！[" + maxKbps / 1024 + "Kbps, " + fps + "]");
                if (needToast && activity != null) {
                    ToastUtil.showLongToast(R.string.video_quality_low);
                }
                if (recordingStudio != null) {
                    recordingStudio.adaptiveVideoQuality(preKbps, maxKbps, fps);
                }
            }
        }

        @Override
        public void hotAdaptiveVideoQuality(int maxBitrate, int kbps, int frameRate) {
            Logger.info(TAG, String.format("hotAdaptiveVideoQuality: maxBitrate:%d, fps:%d", maxBitrate, frameRate));
            // A negative maximum is treated like a timeout with code -1; otherwise maxBitrate and
            // kbps are multiplied by 1024 (400 becomes 409600) while frameRate passes through
            // unchanged.
            if (maxBitrate < 0) {
                onPublishTimeOut(-1);
            } else {
                if (recordingStudio != null) {
                    recordingStudio.hotConfigQuality(maxBitrate * 1024, kbps * 1024, frameRate);
                }
            }
        }

        @Override
        public void stoppedSuccess() {
            AudioPublisherState.stopLiving();
        }

        @Override
        public void statisticsBitrateCallback(int videokbps, int audiokbps) {
            reportBitrateStats(videokbps, audiokbps);
        }

        @Override
        public void statisticsCallback(long videocount, int audiobytescount, int sendVideoFrameCount, float fps, float elapsedsec, float discardsec, String buffer) {
            reportStatistics(videocount, audiobytescount, sendVideoFrameCount, fps, elapsedsec, discardsec, buffer);
        }

        private void scheduleRecheck(final RetryAction action) {
            // Stops the current recording first, then after one second on the main thread runs the
            // optional action and calls startPublish, so a switch made by the action applies to
            // the new start.
            stopRecordingWithAccompany();
            MainThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (action != null) {
                        action.onRetry();
                    }
                    startPublish();
                }
            }, 1000);
        }

        private void handleMicKickoff(final boolean autoRetry) {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing happens when the activity is null: no restart and no dialog.
                    if (activity == null) {
                        return;
                    }
                    // Worked case: with connectRetries at 2, two failures with autoRetry each
                    // restart after a one-second pause, and the third falls through. A fallthrough
                    // switches to Ngb once when it is not yet active and shouldUseNgb allows it,
                    // granting one fresh auto retry; otherwise the error dialog ends the mic.
                    if (autoRetry && connectRetries > 0) {
                        connectRetries--;
                        scheduleRecheck(null);
                        return;
                    }
                    if (!isNgbActive() && LivePublishStudio.this.shouldUseNgb()) {
                        connectRetries = 1;
                        scheduleRecheck(new RetryAction() {
                            @Override
                            public void onRetry() {
                                switchToNgb();
                            }
                        });
                    } else {
                        showErrorDialog("您的网络太差,已被踢下麦，请重新上麦");
                    }
                }
            });
        }
    }

}
