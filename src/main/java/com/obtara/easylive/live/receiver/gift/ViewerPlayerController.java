package com.obtara.easylive.live.receiver.gift;

import android.text.TextUtils;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.controller.CoinShortageController;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.player.LivePlayer;
import com.obtara.easylive.live.receiver.player.exception.VideoException;
import com.obtara.easylive.model.Rtmp;

/**
 * Same playback handling as MicPlayerController. The player here comes from
 * LiveViewerActivity.getSharedPlayer() and is detached, not stopped, on finish.
 */
public class ViewerPlayerController extends CoinShortageController {
    private static final String TAG = "k";
    private LivePlayer player = null;
    private int retryCount = 0;
    private Rtmp rtmp;

    public ViewerPlayerController(LiveViewerActivity activity) {
        super(activity);
    }

    @Override
    public void onFinish() {
        // Playback keeps running. Only the view is cleared, so bindActivity can reattach the same
        // player later.
        if (player != null) {
            //detach player from liveactivity
            player.setPlayerView((LivePlayer.PlayerView) null);
        }
        super.onFinish();
    }

    public void bindActivity(LiveViewerActivity activity) {
        // A null activity leaves the player and Rtmp unchanged. Otherwise getSessionInfo() must be
        // non-null.
        if (activity == null) {
            return;
        }
        player = LiveViewerActivity.getSharedPlayer();
        if (player != null) {
            // reattach player to liveactivity
            player.setPlayerView(activity.getLiveInfoView());
        }
        rtmp = activity.getSessionInfo().getRtmp();
    }

    /**
     * return true if the player is initializing.
     */
    public boolean isPlayerInitializing() {
        return (player != null && player.isInitializing());
    }

    /**
     * return true if the player is played.
     */
    public boolean isPlayerPlaying() {
        return (player != null && player.isStarted());
    }

    /**
     * return true if the player is buffering.
     */
    public boolean isPlayerBuffering() {
        return (player != null && player.isRestarting());
    }

    /**
     * stop player if it's not null.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stopPlayback();
        }
    }

    private void checkRtmp() throws VideoException {
        if (rtmp == null) {
            throw new VideoException(0, "NULL RTMP");
        }
        if (TextUtils.isEmpty(rtmp.getSubscribeUrl())) {
            throw new VideoException(1, "NULL PATH");
        }
    }

    /**
     * start play
     */
    public void startPlay(Rtmp rtmp) {
        try {
            // There is no null guard here. A null Rtmp reaches checkRtmp and is reported to the
            // activity as a flag-0 VideoException.
            this.rtmp = rtmp;
            checkRtmp();
            // if the player is null, can not start.
            if (player != null) {
                LivePlayer.bindSession(player, activity.getSessionInfo());
                if (player.isStarted()) {
                    player.restartPlayback(rtmp);
                } else {
                    player.startPlayback(rtmp);
                }
            }
        } catch (VideoException e) {
            Logger.error(TAG, "startPlay error");
            handleError(e);
        }
    }

    public void handleError(VideoException e) {
        if (2 == e.getFlag()) {
            retry();
        } else {
            activity.onVideoException(e);
        }
    }

    /**
     * try again
     */
    public void retry() {
        // Up to three calls restart playback. The fourth stops the player and resets the count.
        retryCount++;
        if (retryCount > 3) {
            retryCount = 0;
            stopPlayer();
        } else {
            startPlay(rtmp);
        }
    }

}
