/*
 * Process-wide singleton that holds the state of a multi-mic live room: session info, the latest
 * mic and audience lists, the current anchor id, per-anchor mute times and chat messages.
 * dispatch() receives socket messages, updates this state and forwards each message to whichever
 * fragment was registered last, the viewer fragment or the anchor fragment. The manager switches
 * between the viewer view and the publishing view through LiveFragmentNavigator, and the
 * isPublishing flag it keeps decides where recording calls are routed. Mic actions such as cancel,
 * control, give up, ready and finish go out as API requests built from the stored session.
 * attachActivity() must come before the view switches, which do nothing without an activity;
 * clearData() wipes the state and drops the singleton.
 */
package com.obtara.easylive.live.receiver.gift;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.BaseWebSocketFragment;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.livemsg.MessageHandler;
import com.obtara.easylive.live.publisher.component.LiveFragmentNavigator;
import com.obtara.easylive.live.publisher.component.LivePublishStudio;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.live.publisher.fragment.LiveMicAnchorFragment;
import com.obtara.easylive.live.receiver.activity.LiveMicActivity;
import com.obtara.easylive.live.receiver.fragment.LiveMicFragment;
import com.obtara.easylive.live.receiver.player.exception.VideoException;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.LiveMessage;
import com.obtara.easylive.model.MicInfo;
import com.obtara.easylive.model.Rtmp;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LiveMicManager implements MessageHandler {
    /**
     * Used both as the log tag and as the request tag passed to every mic API call.
     */
    private static final String TAG = "h";
    private static LiveMicManager instance;
    private SessionInfo sessionInfo;
    private WebSocketMessageController.ChangeMicMsg changeMicMsg;
    private WebSocketMessageController.MicInfoListModel micInfoList;
    private WebSocketMessageController.AudienceListModel audienceList;
    private LiveMicActivity activity;
    private LiveMicFragment micFragment;
    private BaseWebSocketFragment socketFragment;
    private LiveMicAnchorFragment anchorFragment;
    private LiveMicManager() {
    }



    private boolean isPublishing = false;
    private PublishStudio publishComponent;

    /**
     * Starts at -1; 0 is used to mean no anchor (see isNoAnchor), and other values come from
     * socket messages or refreshSession.
     */
    private int curLiveAnchorId = -1;

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Long> forbidTalkTimes = new HashMap<Integer, Long>();

    private List<LiveMessage> messages = new ArrayList<>();

    public List<LiveMessage> getMessages() {
        return messages;
    }

    /**
     * Refills the existing list instead of replacing it, so lists already returned by getMessages
     * see the new contents.
     */
    public void setMessages(LinkedList<LiveMessage> msgs) {
        this.messages.clear();
        this.messages.addAll(msgs);
    }

    public void setForbidTalkTime(long time) {
        Logger.debug(TAG, " setForbidTalkTime() curLiveAnchorId:" + curLiveAnchorId);
        // No mute time is recorded while the anchor id is 0.
        if (curLiveAnchorId != 0) {
            forbidTalkTimes.put(curLiveAnchorId, time);
        }
    }

    public long getForbidTalkTime() {
        Logger.debug(TAG, " getForbidTalkTime() curLiveAnchorId:" + curLiveAnchorId);
        if (forbidTalkTimes.containsKey(curLiveAnchorId)) {
            return forbidTalkTimes.get(curLiveAnchorId);
        }
        // -1 means no mute time has been recorded for the current anchor.
        return -1;
    }

    private List<OnComboSelectedListener> listeners = new ArrayList<>();

    public void addListener(OnComboSelectedListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(OnComboSelectedListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Synchronized so concurrent first calls create only one manager.
     */
    public static synchronized LiveMicManager getInstance() {
        if (instance == null) {
            instance = new LiveMicManager();
        }
        return instance;
    }

    public void clearData() {
        Logger.debug(TAG, " clearData");
        this.sessionInfo = null;
        changeMicMsg = null;
        micInfoList = null;
        micInfo = null;
        curLiveAnchorId  = 0;
        this.activity = null;
        listeners.clear();
        // After this, the next getInstance builds a fresh manager; code still holding the old
        // reference keeps this cleared object.
        instance = null;
        messages.clear();
        forbidTalkTimes.clear();
        if (publishComponent != null) {
            publishComponent.release();
        }
    }

    public void attachActivity(LiveMicActivity activity) {
        this.activity = activity;
        // Each attach creates a new publishing component bound to the given activity.
        publishComponent = new LivePublishStudio(activity);
    }

    public PublishStudio getPublishComponent() {
        return publishComponent;
    }


    public void stopSocket() {
        // Only while publishing does this ask the socket controller to reconnect; otherwise
        // nothing happens.
        if (isPublishing) {
            WebSocketMessageController.getInstance().reconnect();
        }
    }

    public void showLiveView() {
        if (activity != null && ActivityTracker.isForeground()) {
            // Clearing the flag routes sendMessage and resumeStream to the viewer fragment.
            isPublishing = false;
            Logger.info(TAG, "showliveview.");

            LiveFragmentNavigator.showMicFragment(activity);
        }
    }

    public void showPublishView() {
        // Publishing additionally requires this activity to be on top, not just the app in the
        // foreground.
        if (activity != null && ActivityTracker.isForeground()
                && ActivityTracker.isTopActivity((Activity) activity)) {
            // Setting the flag routes sendMessage and resumeStream to the publishing component.
            isPublishing = true;
            Logger.info(TAG, "showPublishView.");

            LiveFragmentNavigator.showMicAnchorFragment(activity);
        }
    }

    public void showCompleteFragment() {
        if (activity == null) {
            return;
        }
        Logger.info(TAG, "showCompleteFragment.");
        LiveFragmentNavigator.showViewerCompleteFragment(activity);
    }

    public void notifySocketFragment() {
        if (socketFragment != null) {
            socketFragment.finish();
        }
    }

    public void finishWithoutSocket() {
        Logger.info(TAG, "finishForNoWebSocket.");
        // Ends the mic only if the anchor fragment is currently added.
        if (anchorFragment != null && anchorFragment.isAdded()) {
            endMic();
        }
    }

    private boolean firstRun = true;

    public void refreshSession() {
        // 首次调用只清除标记，不刷新
        if (!isPublishing && !firstRun && activity != null && getSessionInfo() != null) {
            ApiClient.getInstance()
                    .getRoomService().verifyRoom(getSessionInfo().getAnchorid(), getSessionInfo().getSessionid())
                    .compose(RxTransformers.applySchedulers(activity))
                    .subscribe(new ApiObserver2<SessionInfo>() {
                        @Override
                        public void onSuccess(SessionInfo data) {
                            // Stores the refreshed session, which also pushes it to the activity.
                            setSessionInfo(data);
                            LocalBroadcastUtils.sendBarrageTextUpdate();
                            LocalBroadcastUtils.sendWorldTextHint();
                            // A current mic user is stored as mic info, and becomes the current
                            // anchor only if that mic holds control; with no mic user the anchor
                            // id drops to 0 and listeners are told.
                            if (data.curmicinfo != null && data.curmicinfo.userinfo != null) {
                                setMicInfo(data.curmicinfo);
                                if (data.curmicinfo.isControlMic()) {
                                    setCurLiveAnchorId(data.curmicinfo.userinfo.userId);
                                }
                            } else {
                                setCurLiveAnchorId(0);
                            }
                        }
                    });
        }
        // The flag is cleared after the check, so the very first call never sends a request.
        if (firstRun) {
            firstRun = false;
        }
    }


    /**
     * 显示主播申请麦上
     */
    public void showControlMicDialog(int anchorId, int intExtra) {
        if (activity != null) {
            Logger.info(TAG, "showControlMicDialog.");

            LiveMicActivity.launch(activity, anchorId, intExtra);
        }
    }

    public WebSocketMessageController.ChangeMicMsg getChangeMicMsg() {
        return changeMicMsg;
    }

    private Rtmp rtmp;

    public Rtmp getRtmp() {
        // The stream address from the latest change-mic message takes priority.
        if (changeMicMsg != null) {
            rtmp = changeMicMsg.rtmp_url;
        }
        // Otherwise falls back to the session's address only when the current mic user is the
        // logged-in user; whatever is found is kept in the field, so later calls return it even
        // when neither source applies.
        if (rtmp == null && sessionInfo != null
                && sessionInfo.curmicinfo != null
                && sessionInfo.curmicinfo.userinfo != null
                && sessionInfo.curmicinfo.userinfo.getUserId() == UserSession.getUserInfo().getUserId()) {
            rtmp = sessionInfo.getRtmp();
        }
        return rtmp;
    }

    public void setRtmp(Rtmp rtmp) {
        this.rtmp = rtmp;
    }


    public void cancelMic() {
        // Needs both the user's own entry in the mic list and a session; without either nothing is
        // sent.
        final BaseUserInfo info = getMyMicInfo();
        if (info == null || sessionInfo == null) {
            Logger.debug(TAG, " cancelMic info == null ");
            return;
        }
        Logger.info(TAG, "cancelMic.");
        ApiClient.getInstance().getMicApi().cancelMic(TAG, sessionInfo.getSessionid(), sessionInfo.getAnchorid(),
                info.getMicid(), new ApiResponseListener<String>() {
                    @Override
                    public void handleResult(String s, VolleyError error) {
                        {
                            // A response of "1" means success; if the cancelled mic was the
                            // current anchor, the id is reset directly, without notifying
                            // listeners.
                            if ("1".equals(s)) {
                                if (info.getUserId() == curLiveAnchorId) {
                                    curLiveAnchorId = 0;
                                }
                                ToastUtil.showShortToast(R.string.mic_finish);
                            } else {
                                Logger.info(TAG, "cancelMic error.");
                            }
                        }
                    }
                }.enableErrorToast());
    }

    public void controlMic(final int sessionId, final int mic) {
        Logger.info(TAG, "controlMic.");

        ApiClient.getInstance().getMicApi().controlMic(TAG, sessionId, mic, new ApiResponseListener<String>() {

            @Override
            public void handleResult(String s, VolleyError error) {
                if (error == null) {
                    // A response of "1" means control was granted, so the view switches to
                    // publishing.
                    if ("1".equals(s)) {
                        Logger.debug(TAG, "控麦成功，准备推流");
                        LiveMicManager.getInstance().showPublishView();
                    } else {
                        Logger.debug(TAG, " 控麦失败");
                    }
                } else {
                    Logger.error(TAG, "controlMic error : " + error.getMessage());
                    ToastUtil.showLongToast(error.getMessage());
                }

            }
        });
    }

    /**
     * 放弃这次控麦
     */
    public void giveUpMic() {
        final BaseUserInfo info = getMyMicInfo();
        if (info == null || sessionInfo == null) {
            Logger.debug(TAG, " giveUpMic info == null ");
            return;
        }
        Logger.info(TAG, "giveUpMic.");

        ApiClient.getInstance().getMicApi().giveUpMic(TAG, sessionInfo.getSessionid(), sessionInfo.getAnchorid(),
                info.getMicid(), new ApiResponseListener<String>() {

                    @Override
                    public void handleResult(String s, VolleyError error) {
                        if (error == null) {
                            // Only the outcome is logged; state is left unchanged either way.
                            Logger.debug(TAG, "1".equals(s) ? "弃麦成功" : "弃麦失败");
                        } else {
                            Logger.error(TAG, "giveUpMic error : " + error.getMessage());
                            ToastUtil.showLongToast(error.getMessage());
                        }
                    }
                });
    }


    /**
     * 发送下麦请求
     */
    public void finishMic() {
        final BaseUserInfo info = getMyMicInfo();
        if (info == null || sessionInfo == null) {
            Logger.debug(TAG, " finishMic info == null ");
            return;
        }
        Logger.info(TAG, "finishMic.");

        ApiClient.getInstance().getMicApi().finishMic(TAG, sessionInfo.getSessionid(), sessionInfo.getAnchorid(),
                info.getMicid(), new ApiResponseListener<String>() {

                    @Override
                    public void handleResult(String s, VolleyError error) {
                        if (error == null) {
                            // A response of "1" means the mic was released, and the user gets a
                            // toast.
                            if ("1".equals(s)) {
                                Logger.debug(TAG, "下麦成功");
                                ToastUtil.showShortToast(R.string.mic_finish);
                            } else {
                                Logger.error(TAG, "下麦失败");
                            }
                        } else {
                            Logger.error(TAG, "finishMic error : " + error.getMessage());
                            ToastUtil.showLongToast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * 下麦
     */
    public void endMic() {
        // The socket is disconnected first, then the finish request is sent.
        WebSocketMessageController.getInstance().disconnect();
        finishMic();
    }

    private BaseUserInfo getMyMicInfo() {
        // Searches the latest mic list from the socket for the logged-in user's entry; returns
        // null when there is no list, the list is empty or the user is not in it.
        if (!EmptyUtils.isNull(micInfoList) && !EmptyUtils.isEmpty(micInfoList.micList)) {
            for (BaseUserInfo info : micInfoList.micList) {
                if (info != null && info.getUserId() == UserSession.getUserInfo().getUserId()) {
                    return info;
                }
            }
        }
        return null;
    }

    public boolean isOnMic() {
        return getMyMicInfo() != null;
    }

    public void readyMyMic() {
        Logger.debug(TAG, " readyMyMic");
        if (sessionInfo == null) {
            return;
        }
        ApiClient.getInstance().getMicApi().readyMyMic(TAG,
                sessionInfo.getSessionid(), sessionInfo.getAnchorid(), new ApiResponseListener<String>() {
                    // The result is ignored; only errors surface, through the enabled error toast.
                    @Override
                    public void handleResult(String s, VolleyError error) {

                    }
                }.enableErrorToast());
    }


    public boolean isMicSession() {
        return this.sessionInfo != null && this.sessionInfo.isMicSessionType();
    }

    public WebSocketMessageController.MicInfoListModel getMicInfoList() {
        return micInfoList;
    }

    public LiveMicFragment getMicFragment() {
        return micFragment;
    }

    public void setMicFragment(LiveMicFragment fragment) {
        this.micFragment = fragment;
        // Whichever of the two fragments is set last receives forwarded socket messages.
        socketFragment = fragment;
    }

    public void setAnchorFragment(LiveMicAnchorFragment fragment) {
        this.anchorFragment = fragment;
        socketFragment = fragment;
    }

    public void setSessionInfo(final SessionInfo info) {
        this.sessionInfo = info;
        if (activity != null) {
            // Keeps the activity's copy of the session in step with the manager's.
            activity.setSessionInfoFromMic(info);
        }
    }

    public SessionInfo getSessionInfo() {
        // Falls back to the activity's session when none is stored here.
        if (sessionInfo != null) {
            return this.sessionInfo;
        }
        if (activity != null) {
            return activity.getSessionInfo();
        }
        return null;
    }

    public void sendMessage(String message) {
        // Routes by the current mode: the publishing component while publishing, otherwise the
        // viewer fragment.
        if (isPublishing) {
            publishComponent.startScreenRecord(message);
        } else {
            micFragment.startRecording(message);
        }
    }

    public void resumeStream() {
        if (isPublishing) {
            publishComponent.stopScreenRecord();
        } else {
            micFragment.stopRecording();
        }
    }

    public void onVideoError(VideoException ex) {
        if (micFragment != null) {
            micFragment.onVideoError(ex);
        }
    }

    public void onLoadingChanged(boolean isLoading) {
        if (micFragment != null) {
            // Both fragments are notified when set, since either may be showing a loading dialog.
            micFragment.prepareLoadingDialog(isLoading);
        }
        if (anchorFragment != null) {
            anchorFragment.prepareLoadingDialog(isLoading);
        }
    }

    public WebSocketMessageController.AudienceListModel getAudienceList() {
        return audienceList;
    }

    public int getCurLiveAnchorId() {
        return curLiveAnchorId;
    }

    public void setCurLiveAnchorId(int curLiveAnchorId) {
        Logger.debug(TAG, " setCurLiveAnchorId:" + curLiveAnchorId);
        this.curLiveAnchorId = curLiveAnchorId;
        // Every listener is notified on each call, even if the id did not change.
        for (OnComboSelectedListener listener : listeners) {
            listener.onComboSelected(curLiveAnchorId);
        }
    }

    public boolean isNoAnchor() {
        return curLiveAnchorId == 0;
    }

    private MicInfo micInfo;

    public MicInfo getMicInfo() {
        return micInfo;
    }

    public void setMicInfo(MicInfo micInfo) {
        this.micInfo = micInfo;
    }

    private int micIndex;

    public void setMicIndex(int index) {
        this.micIndex = index;
    }

    public int getMicIndex() {
        return this.micIndex;
    }

    public boolean isFollowingAnchor() {
        // True when the current anchor id belongs to the logged-in user, as judged by UserSession.
        return UserSession.isCurrentUser(curLiveAnchorId);
    }

    @Override
    public <T> boolean dispatch(int id, T body) {
        // Without a registered fragment the message is reported as not handled and no state is
        // updated.
        if (socketFragment == null) {
            return false;
        }
        switch (id) {
            case 29:
                // Keeps the latest audience list for getAudienceList before forwarding.
                audienceList = (WebSocketMessageController.AudienceListModel) body;
                return socketFragment.dispatch(id, body);
            case 48: {
                // Stores the mic list, then tells the activity whether the user is off the mic,
                // based on this new list.
                micInfoList = (WebSocketMessageController.MicInfoListModel) body;
                if (activity != null) {
                    activity.onLiveStateChanged(!isOnMic());
                }
                return socketFragment.dispatch(id, body);
            }
            case 20:// 控麦
            {
                WebSocketMessageController.ChangePublishAddrModel changePublishAddrModel = (WebSocketMessageController.ChangePublishAddrModel) body;
                // The user named in the publish-address message becomes the current anchor, and
                // listeners are notified.
                setCurLiveAnchorId(changePublishAddrModel.userid);
                return socketFragment.dispatch(id, body);
            }
            case 42:// 抢麦
            {
                // Kept so getRtmp can read the new stream address.
                changeMicMsg = (WebSocketMessageController.ChangeMicMsg) body;
                Logger.info(TAG, "onReceiveChangeMic userid : " + changeMicMsg.userid);
                socketFragment.dispatch(id, body);
                // When the change targets the logged-in user, the mic activity is launched for
                // this session.
                if (changeMicMsg.userid == UserSession.getUserInfo().getUserId()) {
                    LiveMicActivity.launch(activity, 15, changeMicMsg.sessionid);
                }
                // Always reports the message as handled, whatever the fragment returned.
                return true;
            }

            case 49:// 下麦
                // Clears the anchor and mic info and empties the session's subscribe URL before
                // forwarding.
                setCurLiveAnchorId(0);
                setMicInfo(null);
                if (getSessionInfo() != null && getSessionInfo().getRtmp() != null) {
                    getSessionInfo().getRtmp().setSubscribeUrl("");
                }
                return socketFragment.dispatch(id, body);
            default:
                return socketFragment.dispatch(id, body);
        }
    }


    /**
     * Forwards the paused state to the activity as its live state.
     */
    public void setPublishPaused(boolean isPaused) {
        if (activity != null) {
            activity.onLiveStateChanged(isPaused);
        }
    }
}
