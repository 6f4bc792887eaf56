/*
 * Drives a live stream player, shared through LiveMicFragment, on behalf of one mic fragment. The
 * constructor attaches the player to the fragment's info view and hooks URL changes to the
 * activity's socket-retry reset. startPlay validates the Rtmp, binds the activity's session, and
 * then either restarts or starts playback. Validation failures go to handleError, which sends flag
 * 2 into retry and any other flag to the activity. retryCount and rtmp are shared by startPlay and
 * retry, so a retry replays the last stream set by startPlay, setRtmp or updateSession. onFinish
 * stops and detaches the player and removes the info view before the base teardown.
 */
package com.obtara.easylive.live.receiver.gift;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.CoinShortageController;
import com.obtara.easylive.live.receiver.fragment.LiveMicFragment;
import com.obtara.easylive.live.receiver.player.LivePlayer;
import com.obtara.easylive.live.receiver.player.exception.VideoException;
import com.obtara.easylive.live.receiver.view.LiveInfoView;
import com.obtara.easylive.model.Rtmp;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SerializableUtils;

public class MicPlayerController extends CoinShortageController {
    public static final String TAG = "i";
    private LiveInfoView infoView;
    private LivePlayer player = null;
    /**
     * Counts retry calls across startPlay attempts; only retry resets it, and only after it passes
     * 3.
     */
    private int retryCount = 0;
    private Rtmp rtmp;

    public MicPlayerController(LiveMicFragment fragment) {
        super((LiveBaseActivity) fragment.getActivity());
        bindFragment(fragment);
    }

    @Override
    public void onFinish() {
        if (this.player != null) {
            this.player.stopPlayback();
            // Clearing the player view keeps the shared player from drawing into this fragment's
            // view once it is torn down.
            this.player.setPlayerView((LivePlayer.PlayerView) null);
        }
        if (this.infoView != null) {
            ViewParent parent = this.infoView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.infoView);
            }
        }
        super.onFinish();
    }

    private void bindFragment(final LiveMicFragment fragment) {
        // The player comes from a static accessor and is not created here; when it is null, every
        // player call in this class is skipped.
        this.player = LiveMicFragment.getPlayer();
        this.infoView = fragment.liveInfoView;
        if (this.player != null) {
            this.player.setPlayerView(this.infoView);
            this.player.setUrlCallback(new LivePlayer.UrlCallback() {
                @Override
                public void onUrlChanged(String url) {
                    // The reset is posted instead of run inline, and the activity is checked again
                    // when the runnable runs, because the fragment may no longer have a
                    // LiveBaseActivity by then.
                    SerializableUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.getActivity() instanceof LiveBaseActivity) {
                                LiveBaseActivity liveAudienceActivity = (LiveBaseActivity) fragment.getActivity();
                                liveAudienceActivity.onSocketRetryReset();
                            }
                        }
                    });
                }
            });
            Logger.info(TAG, "use hard decode : " + this.player.isHWCodecAvaliableFromNative());
        }
    }

    public boolean isPlayerInitializing() {
        return this.player != null && this.player.isInitializing();
    }

    public boolean isPlayerPlaying() {
        return this.player != null && this.player.isStarted();
    }

    public boolean isPlayerBuffering() {
        return this.player != null && this.player.isRestarting();
    }

    public void stopPlayer() {
        Logger.debug(TAG, " stop player:" + this.player);
        if (this.player != null) {
            this.player.stopPlayback();
        }
    }

    /**
     * Flag 0 means there is no Rtmp and flag 1 means an empty subscribe URL; neither is 2, so
     * handleError reports both to the activity instead of retrying.
     */
    private void checkRtmp() throws VideoException {
        if (this.rtmp == null) {
            throw new VideoException(0, "NULL RTMP");
        } else if (TextUtils.isEmpty(this.rtmp.getSubscribeUrl())) {
            throw new VideoException(1, "NULL PATH");
        }
    }

    public void setRtmp(Rtmp rtmp) {
        this.rtmp = rtmp;
    }

    public void startPlay(Rtmp rtmp) {
        // A null rtmp returns at once, without changing the stored rtmp or reporting an error.
        if (!EmptyUtils.isNull(rtmp)) {
            try {
                Logger.debug(TAG, " startPlay:" + this.player);
                this.rtmp = rtmp;
                checkRtmp();
                if (this.player != null) {
                    // The current session is bound before playback, so a restart or start uses the
                    // activity's latest session.
                    LivePlayer.bindSession(this.player, this.activity.getSessionInfo());
                    // A player that is already started is restarted with the new stream rather
                    // than started a second time.
                    if (this.player.isStarted()) {
                        Logger.debug(TAG, " restart: " + this.player);
                        this.player.restartPlayback(rtmp);
                    } else {
                        Logger.debug(TAG, " startVideo: " + this.player);
                        this.player.startPlayback(rtmp);
                    }
                }
            } catch (VideoException e) {
                handleError(e);
            }
        }
    }

    /**
     * A null sessionInfo keeps the previous rtmp but is still passed to the player, and playback
     * restarts on the current rtmp without going through checkRtmp.
     */
    public void updateSession(SessionInfo sessionInfo) {
        if (sessionInfo != null) {
            this.rtmp = sessionInfo.getRtmp();
        }
        if (this.player != null) {
            this.player.setSessionInfo(sessionInfo);
        }
        if (this.player != null) {
            this.player.restartPlayback(this.rtmp);
        }
    }

    public void handleError(VideoException e) {
        if (2 == e.getFlag()) {
            retry();
            return;
        }
        // When the activity can no longer be obtained from activityRef, the error is dropped
        // without any report.
        LiveBaseActivity activity = this.activityRef.get();
        if (!EmptyUtils.isNull(activity)) {
            activity.onVideoException(e);
        }
    }

    public void retry() {
        // Up to three calls restart playback. The fourth stops the player and resets the count.
        int i = this.retryCount + 1;
        this.retryCount = i;
        if (i > 3) {
            this.retryCount = 0;
            stopPlayer();
        } else {
            // Replays the stored rtmp; if it is null, startPlay returns silently, so this attempt
            // does nothing apart from counting.
            startPlay(this.rtmp);
        }
    }
}
