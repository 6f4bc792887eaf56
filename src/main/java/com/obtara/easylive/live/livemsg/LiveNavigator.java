/*
 * Sends a tap on a live session to the right screen. open wraps a single session in a one-item
 * list and calls openAt. openAt checks the position and shows a toast instead of opening while the
 * user is on the mic or publishing audio. Otherwise it picks openMicSession or openViewerSession
 * by session type. Both paths share a 500 ms tap guard through lastClickTime and pause whichever
 * shared players exist. For live sessions they store a fresh LivePlayer in a static slot before
 * starting the target screen.
 */
package com.obtara.easylive.live.livemsg;

import android.app.Activity;

import com.tortavio.live.R;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.receiver.activity.LiveMicActivity;
import com.obtara.easylive.live.receiver.activity.LiveReplayActivity;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.fragment.LiveMicFragment;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.live.receiver.player.LivePlayer;
import com.obtara.easylive.live.service.PlayerServiceController;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public final class LiveNavigator {
    private static final String TAG = "k";

    /**
     * Time of the last accepted open, shared by the mic and viewer paths, so a quick second tap on
     * either is dropped. Example: a tap accepted at 1000 ms stores 1000; a tap at 1300 ms gives
     * 300, which is not above 500, so it is ignored; a tap at 1501 ms is accepted.
     */
    private static volatile long lastClickTime;

    /**
     * Created on the first live viewer open, from the application context. If start() throws, the
     * error is only printed and the instance is kept, so later opens do not try again.
     */
    public static PlayerServiceController liveService;

    public static void open(Activity activity, SessionInfo sessionInfo, String fromPage, String source) {
        if (EmptyUtils.isNull(sessionInfo)) {
            return;
        }
        List<SessionInfo> sessions = new ArrayList<>();
        sessions.add(sessionInfo);
        openAt(activity, sessions, 0, fromPage, source);
    }

    /**
     * Returns silently on an empty list, a position outside 0..size-1 or a null entry. The mic
     * check comes before the publisher check, so a user who is both on the mic and publishing sees
     * only the mic toast. Neither refusal goes through the tap guard.
     */
    public static void openAt(Activity activity, List<SessionInfo> sessions, int position, String fromPage, String source) {
        if (EmptyUtils.isEmpty(sessions)
                || position >= sessions.size()
                || position < 0) {
            return;
        }
        SessionInfo tempSession = sessions.get(position);
        if (EmptyUtils.isNull(tempSession)) {
            return;
        }

        if (LiveMicManager.getInstance().isOnMic()) {
            ToastUtil.showLongToast(activity.getResources().getString(R.string.not_allowed_see_other_tip));
        } else if (AudioPublisherState.isLiving()) {
            ToastUtil.showLongToast(activity.getString(R.string.live_publisher_alert_living));
        } else {
            if (tempSession.isMicSessionType()) {
                openMicSession(activity, sessions, position, fromPage, source);
            } else {
                openViewerSession(activity, sessions, position, fromPage, source);
            }
        }
    }

    private static void openMicSession(Activity activity, List<SessionInfo> sessions, int position, String fromPage, String source) {
        if (EmptyUtils.isEmpty(sessions) || position >= sessions.size()) {
            return;
        }
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            SessionInfo selectedSession = sessions.get(position);
            // Non-live mic sessions skip the players and open the anchor's page through
            // SchemeRouter with getAnchorid.
            if (selectedSession.isLiveMode()) {

                // Both shared players are paused before the new one is stored; a missing player is
                // only logged.
                LivePlayer micPlayer =  LiveMicFragment.getPlayer();
                if (micPlayer != null) {
                    micPlayer.pausePlayback();
                } else {
                    Logger.logError(TAG, "LiveMicActivity player is null ====================");
                }

                LivePlayer viewerPlayer = LiveViewerActivity.getSharedPlayer();
                if (viewerPlayer != null) {
                    viewerPlayer.pausePlayback();
                } else {
                    Logger.logError(TAG, "LiveViewerActivity player is null ====================");
                }

                // Unlike the viewer path, the new mic player is only created here, not started.
                LiveMicFragment.setPlayer(LivePlayer.create(selectedSession));
                LiveMicActivity.start(activity, sessions, position, fromPage, source);
            } else {
                SchemeRouter.openMyLiveWeex(activity, selectedSession.getAnchorid());
            }
        }
    }

    private static void openViewerSession(Activity activity, List<SessionInfo> sessions, int position, String fromPage, String source) {
        if (EmptyUtils.isEmpty(sessions) || position >= sessions.size()) {
            return;
        }
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            SessionInfo selectedSession = sessions.get(position);

            if (null == selectedSession) {
                return;
            }

            // Branch order matters: live mode wins, then status "notlive" opens the viewer screen
            // without a player, then video mode opens the replay screen, and anything else opens
            // the anchor's page.
            if (selectedSession.isLiveMode()) {
                if (liveService == null) {
                    liveService = new PlayerServiceController(activity.getApplicationContext());
                    try {
                        liveService.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                LivePlayer micPlayer =  LiveMicFragment.getPlayer();
                if (micPlayer != null) {
                   micPlayer.pausePlayback();
                } else {
                    Logger.logError(TAG, "LiveMicActivity player is null ====================");
                }

                LivePlayer viewerPlayer = LiveViewerActivity.getSharedPlayer();
                if (viewerPlayer != null) {
                    viewerPlayer.pausePlayback();
                } else {
                    Logger.logError(TAG, "LiveViewerActivity player is null ====================");
                }

                // Playback of the session's RTMP address starts before the viewer screen does. The
                // player then replaces the paused one in LiveViewerActivity's shared slot.
                LivePlayer player = LivePlayer.create(selectedSession);
                player.startPlayback(selectedSession.getRtmp());
                LiveViewerActivity.setSharedPlayer(player);

                LiveViewerActivity.start(activity, sessions, position, fromPage, source);
            } else if ("notlive".equals(selectedSession.getStatus())) {
                LiveViewerActivity.start(activity, sessions, position, fromPage, source);
            } else if (selectedSession.isVideoMode()) {
                LiveReplayActivity.startReplay(activity, sessions, position, fromPage, source);
            } else {
                SchemeRouter.openMyLiveWeex(activity, selectedSession.getAnchorid());
            }
        }
    }
}
