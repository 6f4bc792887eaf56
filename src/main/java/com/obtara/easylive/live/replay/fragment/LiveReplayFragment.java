/*
 * Runs replay playback on top of the shared float-layer fragment. onViewReady hides the live-only
 * widgets, adds a ReplayOptionLayout at the bottom and builds a ReplayPlayerController. The
 * controller's loading state is passed to the host's ReplayShareCallback, and its playing state
 * turns keep-screen-on on and off. Each refreshAnchorInfo starts a session: it clears prepared,
 * stamps startTime, checks follow status, loads the play list and starts playback. The prepared
 * listener then reports how long preparing took. Playback pauses on stop, screen off and share,
 * resumes on resume once prepared, and is released on close or finish, with 0 reported if
 * preparing never finished.
 */
package com.obtara.easylive.live.replay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.replay.player.DefaultVideoPlayerSurfaceView;
import com.obtara.easylive.live.replay.player.ReplayPlayerController;
import com.obtara.easylive.live.replay.player.base.PlayerBase;
import com.obtara.easylive.live.replay.player.view.ReplayOptionLayout;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ScreenObserverUtil;
import com.obtara.easylive.utils.SerializableUtils;

public class LiveReplayFragment extends IntermediaryFloatLayerFragment {

    private ReplayPlayerController replayPlayer;
    private ReplayOptionLayout     replayOptionLayout;

    private ScreenObserverUtil orientationHelper;

    private ImageView replayShareButton;

    private ReplayShareCallback shareCallback;

    private boolean prepared;

    private long startTime = 0;
    private int sessionId = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ReplayShareCallback; otherwise this cast throws
        // ClassCastException on attach.
        shareCallback = (ReplayShareCallback) activity;
    }

    @Override
    public void onDetach() {
        shareCallback = null;
        super.onDetach();
    }

    @Override
    protected int getOperationLayoutId() {
        return R.layout.el_live_bottom_operation_replay;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the player is not ready, showNoticeDialog runs 300 ms later and resumes playback
        // only if the controller reports prepared by then.
        if (!isPlayerReady()) {
            SerializableUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoticeDialog();
                }
            }, 300L);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // updateSubtitle pauses the replay, so it does not keep playing while the fragment is
        // stopped.
        updateSubtitle();
    }

    @Override
    public <T> boolean dispatch(int what, T obj) {
        // Replay handles no dispatched messages, so every message is reported as not consumed.
        return false;
    }

    @Override
    protected void onViewReady(View parent, Bundle savedInstanceState) {
        super.onViewReady(parent, savedInstanceState);

        audienceList.setVisibility(View.INVISIBLE);
        // replayShareButton is assigned in initOperationView and must already be set here.
        replayShareButton.setVisibility(View.VISIBLE);
        popularLayout.setVisibility(View.GONE);
        audienceCountText.setVisibility(View.GONE);
        parent.findViewById(R.id.live_popular_ly).setVisibility(View.GONE);

        // The option layout must exist before the controller is created, because setLayout and
        // stopLayer both hand it over.
        initOptionLayout();

        replayPlayer = new ReplayPlayerController(getActivity());
        replayPlayer.attachListeners();
        replayPlayer.setLayout(replayOptionLayout);
        replayPlayer.setListener(new ReplayPlayerController.PlaybackStateListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (shareCallback != null) {
                    shareCallback.onShareStateChanged(isLoading);
                }
            }

            @Override
            public void onPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    onPlayingStarted();
                } else {
                    onPlayingStopped();
                }
            }
        });

        entryPointContainer.setVisibility(View.GONE);
    }

    private void initOptionLayout() {
        replayOptionLayout = new ReplayOptionLayout(getActivity());
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM and -1 is RelativeLayout.TRUE, so the
        // controls are pinned to the bottom of the layer root.
        lps.addRule(12, -1);
        ((RelativeLayout) layerRootView).addView(replayOptionLayout, lps);
    }

    @Override
    public void refreshAnchorInfo() {
        // Without a host activity there is no session to read, so even the parent refresh is
        // skipped.
        if (liveActivity == null) {
            return;
        }
        super.refreshAnchorInfo();
        SessionInfo sessionInfo = liveActivity.getSessionInfo();
        if (sessionInfo != null) {
            // Per-session state is reset and sharing is disabled until the prepared callback turns
            // it back on.
            prepared = false;
            startTime = System.currentTimeMillis();
            sessionId = sessionInfo.getSessionid();
            if (shareCallback != null) {
                shareCallback.onShareStateChanged(true);
            }
            // The viewer's own replay never shows the follow button; for anyone else, visibility
            // depends on the relation query.
            if (UserSession.isCurrentUser(sessionInfo.getAnchorid())) {
                followText.setVisibility(View.GONE);
            } else {
                fetchFollowState(sessionInfo.getAnchorid());
            }
            // With an empty play list, playback never starts and sharing stays disabled from the
            // call above.
            if (EmptyUtils.isNotEmpty(sessionInfo.getPlayurllist())) {
                replayPlayer.setPlayList(sessionInfo.getPlayurllist());

                // Installs the prepared listener and screen observer before playback starts, so
                // the first prepared event is not missed.
                stopLayer();

                replayPlayer.startPlayback();
            }
        }

        watermarkText.setVisibility(View.GONE);
    }

    private void fetchFollowState(int userId) {
        ApiClient.getInstance().getUserApi().checkUserRelation(this, userId, new ApiResponseListener<Integer>() {
            @Override
            public void handleResult(Integer integer, VolleyError error) {
                // On error, followText keeps whatever visibility it had before.
                if (error == null) {
                    // statuses 1 and 3 hide the follow button
                    followText.setVisibility(
                            (integer.intValue() != 1 && integer.intValue() != 3)
                                    ? View.VISIBLE
                                    : View.GONE);
                }
            }
        });
    }

    private void stopLayer() {
        replayOptionLayout.setPlayControll(replayPlayer);
        // The surface view is a shared instance, so each session replaces the previous prepared
        // listener.
        DefaultVideoPlayerSurfaceView surfaceView = DefaultVideoPlayerSurfaceView
                .getInstance(AppContextHolder.getContext());
        if (surfaceView != null) {
            surfaceView.setOnPreparedListener(new PlayerBase.PreparedListener() {
                @Override
                public void onPrepared(Object param) {
                    prepared = true;
                    // The time from refreshAnchorInfo to prepared; for example, 2500 ms is
                    // reported as 2 seconds after the division in reportWatchDuration.
                    reportWatchDuration(System.currentTimeMillis() - startTime);
                    if (shareCallback != null) {
                        shareCallback.onShareStateChanged(false);
                    }
                }
            });
        }

        startLayer();
    }

    private void startLayer() {
        // Any earlier observer is stopped first, so repeated sessions never leave two observers
        // registered.
        if (orientationHelper != null) {
            orientationHelper.stopObserving();
        }
        orientationHelper = new ScreenObserverUtil(AppContextHolder.getContext());
        orientationHelper.startObserving(new ScreenObserverUtil.ScreenStateListener() {
            @Override
            public void onScreenOff() {
                // Turning the screen off pauses the replay; turning it on does not resume it.
                updateSubtitle();
            }

            @Override
            public void onScreenOn() {
            }
        });
    }

    private void updateSubtitle() {
        if (replayPlayer != null) {
            replayPlayer.pause();
        }
    }

    private void showNoticeDialog() {
        if (replayPlayer != null && replayPlayer.isPrepared()) {
            replayPlayer.resume();
        }
    }

    /**
     * The screen stays on while the replay plays, and may sleep again once it pauses or stops.
     */
    private void onPlayingStarted() {
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void onPlayingStopped() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private boolean isPlayerReady() {
        // Ready is a separate check from the prepared check used in showNoticeDialog.
        return replayPlayer != null && replayPlayer.isReady();
    }

    @Override
    protected void showRelationship() {

    }

    @Override
    protected void shareLive() {
        // The replay is paused before the share flow opens.
        updateSubtitle();
        super.shareLive();
    }

    @Override
    protected void onShareSuccess() {

    }

    @Override
    public void onChangePublishAddr(WebSocketMessageController.ChangePublishAddrModel model) {

    }

    /**
     * Stops and resets the controller, stops screen observing, and reports a watch time of 0 when
     * the video never prepared. The prepared path has already sent its own report.
     */
    private void releasePlayer() {
        if (replayPlayer != null) {
            replayPlayer.stop();
            replayPlayer.reset();
        }
        if (orientationHelper != null) {
            orientationHelper.stopObserving();
        }
        // 视频播放未完成，上报为0
        if (!prepared) {
            reportWatchDuration(0L);
        }
    }

    private void reportWatchDuration(long delta) {
        // Milliseconds are truncated to whole seconds, and no listener is passed, so the response
        // is ignored.
        ApiClient.getInstance().getLiveApi().reportReplay(this, delta / 1000L, sessionId, null);
    }

    @Override
    public String getUmengEventName() {
        return "回放";
    }

    @Override
    public String getShareEventName() {
        return "直播回放分享";
    }

    @Override
    protected void initOperationView() {
        super.initOperationView();

        if (bottomLayout != null) {
            replayShareButton = bottomLayout.findViewById(R.id.live_replay_opt_share);
            replayShareButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The flag acts as a debounce. It is cleared and message 111 is posted to the inherited
        // handler after 500 ms, and taps are ignored while the flag is false.
        if (view.getId() == R.id.live_replay_opt_share && canReceiveMessage) {
            canReceiveMessage = false;
            handler.sendEmptyMessageDelayed(111, 500L);
            shareLive();
        }
    }

    @Override
    public void onCloseRequested() {
        // The parent close runs first, then the player is released, then the host activity is
        // finished.
        super.onCloseRequested();
        releasePlayer();
        if (liveActivity != null) {
            liveActivity.finish();
        }
    }

    @Override
    public void finish() {
        // The player is released before the parent finish runs.
        releasePlayer();
        super.finish();
    }

    /**
     * Called with true while a replay is loading or preparing and with false once it is ready, so
     * the host can disable sharing in between.
     */
    public interface ReplayShareCallback {
        void onShareStateChanged(boolean disable);
    }
}
