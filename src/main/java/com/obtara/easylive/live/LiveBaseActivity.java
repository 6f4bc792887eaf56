/*
 * Keeps one shared WebSocket connection alive for a live room screen and routes its messages to
 * subclasses. connectWebSocket registers a SocketMessageDispatcher and a SocketCallback with the
 * WebSocketMessageController singleton. Incoming messages are re-posted to the main thread and
 * passed to the abstract dispatch, except error messages, which are shown here. Socket closes
 * other than the 451, 452 and 1 codes go through ActivityHandler: message 778 runs getComponent,
 * which schedules message 777 to refetch the session and reconnect, and asks the user after more
 * than two tries. A connectivity receiver reconnects when the network mode changes to a connected
 * one, and finish releases the socket, the wake lock and any pending handler messages.
 */
package com.obtara.easylive.live;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.auth.BindPhoneDialogs;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.agora.listener.RoomListener;
import com.obtara.easylive.live.callback.AnchorCallback;
import com.obtara.easylive.live.controller.WebSocketManager;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.livemsg.MessageHandler;
import com.obtara.easylive.live.livemsg.WakeLockHelper;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.publisher.component.LiveFragmentNavigator;
import com.obtara.easylive.live.receiver.activity.LiveMicActivity;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.player.exception.VideoException;
import com.obtara.easylive.live.receiver.view.LiveInfoView;
import com.obtara.easylive.live.screenrecord.LiveScreenRecordManager;
import com.obtara.easylive.live.view.MultiLiveChildView;
import com.obtara.easylive.main.RecommendFollowPersonActivity;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.network.NetworkType;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class LiveBaseActivity extends EasyliveActivity implements MessageHandler {
    private static final String TAG = LiveBaseActivity.class.getSimpleName();
    /**
     * Current room session. The reconnect paths and the dialog read it through the synchronized
     * getter, while onForeground, updateUserCount and releaseWebSocket read the field directly.
     */
    private SessionInfo sessionInfo;

    protected MultiLiveChildView childView;

    protected ViewGroup contentContainer;

    private IntermediaryFloatLayerFragment floatLayerFragment;

    /**
     * Stays true until a session is set, then follows the session's getIsfollow() == 1, the mic
     * user's flag, or setFollowed.
     */
    private boolean isFollowed = true;

    /**
     * Read from the "intent_sessioninfo_index" extra only on a fresh launch; a restored activity
     * keeps the default 0.
     */
    protected int sessionIndex;
    /**
     * Holds the activity only weakly and is created with the activity, so its messages run on the
     * thread that built it.
     */
    protected ActivityHandler handler = new ActivityHandler(this);
    protected Dialog dialog;

    /**
     * Listener the shared controller calls on open and close; it fetches the activity through a
     * weak reference on each event.
     */
    class SocketCallback implements WebSocketManager.ConnectionListener {
        WeakReference<LiveBaseActivity> activityRef;

        SocketCallback(LiveBaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private LiveBaseActivity getActivity() {
            if (activityRef == null || activityRef.get() == null) {
                return null;
            }
            return activityRef.get();
        }

        /**
         * Joins the room, runs the two subclass hooks in order, then zeroes both counters, so a
         * later failure starts the full retry-then-dialog cycle again. For example, after
         * reconnectCount reached 2 and the reconnect then succeeds, both counters return to 0.
         */
        @Override
        public void onOpen() {
            LiveBaseActivity activity = getActivity();
            if (!ActivityUtils.isActivityValid(activity)) {
                return;
            }
            activity.onForeground();
            activity.onSocketOpened();
            activity.onSocketRetryReset();
            activity.dialogShowCount = 0;
            activity.reconnectCount = 0;
        }

        /**
         * Checks run in a fixed order: 451 closes the controller and reports an invalid token
         * tagged "ws:451"; 452 closes, shows the kicked-off toast and finishes; 1 is ignored.
         * Otherwise the close either ends the session screen or starts a retry.
         */
        @Override
        public void onClose(int errorCode, String s) {
            Logger.error(TAG, "ws connect web socket errorCode:" + errorCode + "     errorMessage:" + s);
            LiveBaseActivity activity = getActivity();
            if (errorCode == 451) {
                WebSocketMessageController.getInstance().close(true);
                EasyLiveManager.getInstance().onInvalidToken("ws:451");
                return;
            }

            if (errorCode == 452) {
                WebSocketMessageController.getInstance().close(true);
                ToastUtil.showLongToast(ResourceUtils.getString(R.string.kick_off_by_anchor));
                if (ActivityUtils.isActivityValid(activity)) {
                    activity.finish();
                }
                return;
            }

            if (errorCode == 1) {
                return;
            }
            // After the reconnect dialog has been shown three times, the next failure gives up and
            // shows the publisher's or viewer's complete screen instead of retrying; other
            // subclasses just return here.
            if (activityRef.get().dialogShowCount > 2) {
                Logger.error(TAG, "ws connect web socket error retry time max,no ws.");
                if (activity instanceof LivePublishActivity) {
                    LiveFragmentNavigator.showPublishCompleteFragment(activity);
                } else if (activity instanceof LiveViewerActivity) {
                    LiveFragmentNavigator.showViewerCompleteFragment(activity);
                }
                return;
            }

            // Posting 778 hands the decision to getComponent on the handler's thread, which
            // chooses between a delayed retry and the dialog.
            WebSocketMessageController.getInstance().close(false);
            if (handler != null) {
                handler.sendEmptyMessage(778);
            }
        }

    }

    /**
     * Session refetches since the last successful open or dialog display; autoConnectSocket raises
     * it once per API result.
     */
    private int reconnectCount = 0;

    /**
     * Number of times the reconnect dialog was shown; only a successful open clears it.
     */
    private int dialogShowCount = 0;

    /**
     * Static and weakly referencing, so queued 777/778 messages are dropped once the activity is
     * invalid.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<LiveBaseActivity> activityRef;

        private ActivityHandler(LiveBaseActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            LiveBaseActivity activity = activityRef.get();
            if (!ActivityUtils.isActivityValid(activity)) {
                return;
            }

            // 777 refetches the session and reconnects, 778 decides whether to retry; any other
            // what value is ignored.
            switch (msg.what) {
                case 777:
                    activity.autoConnectSocket();
                    break;
                case 778:
                    activity.getComponent();
                    break;
            }
        }
    }

    //接收socket消息并分发
    private SocketMessageDispatcher messageDispatcher = new SocketMessageDispatcher(this);


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        onFocusStateChanged(hasFocus);
    }

    /**
     * Receives every window focus change from onWindowFocusChanged.
     */
    protected abstract void onFocusStateChanged(boolean hasFocus);

    /**
     * Counts the retries before asking the user: with reconnectCount 0, 1 or 2 it posts 777 after
     * one second, and autoConnectSocket raises the count once per API result. Once three results
     * have come back and another close or failed fetch posts 778, the count is 3 and the dialog is
     * shown. A LiveMicActivity whose fragment is ready drops the socket instead of asking.
     * Exceptions here are only logged.
     */
    private void getComponent() {
        if (reconnectCount > 2) {
            try {
                if (this instanceof LiveMicActivity && ((LiveMicActivity) this).isFragmentReady()) {
                    releaseWebSocket();
                } else {
                    showSocketDialog();
                }
            } catch (Exception e) {
                Logger.info(TAG, "postHandleError");
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(777, 1000);
            }
        }
    }

    //连接socket的回调
    private SocketCallback socketCallback = new SocketCallback(this);


    public synchronized SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /**
     * Subclasses that override this must call super so isFollowed stays in step; a null session
     * sets isFollowed to false.
     */
    @CallSuper
    public synchronized void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
        isFollowed = sessionInfo != null && sessionInfo.getIsfollow() == 1;
    }

    /**
     * Follow state comes from the current mic user instead of the session; a missing curmicinfo or
     * userinfo gives false. The argument itself is dereferenced, so it must not be null.
     */
    public synchronized void setSessionInfoFromMic(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
        isFollowed = sessionInfo.curmicinfo != null && sessionInfo.curmicinfo.userinfo != null && sessionInfo.curmicinfo.userinfo.getIsfollow() == 1;
    }

    protected static List<SessionInfo> sessionInfoList;

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    /**
     * initData runs before initView so views can read the session; the wake lock taken here is
     * released in finish, and the receiver registered here is unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId(), false);

        isContainFragments = true;
        initData(savedInstanceState);
        initView();
        initEvents();
        WakeLockHelper.acquire(this);

        registerNetworkReceiver();
    }


    /**
     * A fresh launch reads the session and index from the intent; a restore reads only the
     * session, from the key onSaveInstanceState writes.
     */
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // The sessionInfo field starts null, so on a fresh launch this closes the shared
            // controller without sending an exit for any room.
            releaseWebSocket();
            Intent intent = getIntent();
            if (intent.hasExtra("intent_verifyroom_model")) {
                setSessionInfo((SessionInfo) intent.getSerializableExtra("intent_verifyroom_model"));
            }
            if (intent.hasExtra("intent_sessioninfo_index")) {
                sessionIndex = intent.getIntExtra("intent_sessioninfo_index", 0);
            }
        } else {
            setSessionInfo((SessionInfo) savedInstanceState.getSerializable("intent_verifyroom_model"));
        }


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key initData reads on restore, so a recreated activity keeps its session.
        outState.putSerializable("intent_verifyroom_model", getSessionInfo());
    }

    protected void initView() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    protected void initEvents() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        StatsUtils.onResume(this);
    }


    /**
     * Sets the dispatcher and adds the callback on every call, before connecting, so the open
     * event reaches onOpen. It connects only when the controller is not yet connected and the URL
     * is non-empty; an empty URL returns without connecting but leaves both registered.
     */
    public void connectWebSocket(String ws_url, int aid, int sessionid) {

        Logger.info(TAG, "ws connectWebSocket");
        WebSocketMessageController.getInstance().setHandler(messageDispatcher);
        WebSocketMessageController.getInstance().addListener(socketCallback);

        if (!WebSocketMessageController.getInstance().isConnected()) {
            if (!TextUtils.isEmpty(ws_url)) {
                WebSocketMessageController.getInstance().connect(ws_url, aid, sessionid);
            }
        } else {
            Logger.info(TAG, "ws  already connect");
        }
    }


    /**
     * 关闭自己
     */
    public void closeActivity() {
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatsUtils.onPause(this);
    }


    protected void onSocketOpened() {
    }

    public void onSocketRetryReset() {
    }


    /**
     * Reads sessionInfo without a null check, so a session must be set before the socket opens.
     */
    private void onForeground() {
        WebSocketMessageController.getInstance().joinRoom(sessionInfo.getSessionid());
    }

    /**
     * Clearing every handler message first stops a queued 777/778 from reconnecting after exit.
     * The recommendation check needs isFirstEnter to return true, and the per-user preference flag
     * is then written false, so later exits with the same user id skip the check.
     */
    @Override
    public void finish() {
        Logger.debug(TAG, "finish called.");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        WakeLockHelper.release();
        release();
        if (isFirstEnter()) {
            final String key = "IS_FIRST_IN_LIVING_ROOM" + UserSession.getUserInfo().getUserId();
            if (PrefsUtil.getBoolean(key, new boolean[]{true})) {
                PrefsUtil.putBoolean(key, false);
                checkRecommendFollow();
            }
        }
        super.finish();
    }

    protected boolean isFirstEnter() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkReceiver();
    }

    /**
     * Refetches the session by the stored anchor and session ids and reconnects with the returned
     * ws_url; the fetched session is only used for connecting and is not stored. A null result,
     * for example on an API error, re-posts 778 after two seconds so getComponent decides again.
     */
    private void autoConnectSocket() {
        Logger.info(TAG, "ws autoConnectSocket");
        String anchorId = String.valueOf(getSessionInfo().getAnchorid());
        String sessionId = String.valueOf(getSessionInfo().getSessionid());

        ApiClient.getInstance().getUserApi().getSessionInfo(this, anchorId, sessionId, new ApiResponseListener<SessionInfo>() {
            @Override
            public void handleResult(SessionInfo session, VolleyError error) {
                if (shouldIgnoreSession(session)) {
                    return;
                }

                reconnectCount++;
                if (session != null) {
                    LiveBaseActivity.this.connectWebSocket(session.getWs_url(), session.getAnchorid(), session.getSessionid());
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(778, 2000);
                    }
                }
            }
        }.enableErrorToast());

    }


    /**
     * Returning true drops the result before the counter moves and before any further retry is
     * posted, so the retry cycle stops there.
     */
    protected boolean shouldIgnoreSession(SessionInfo sessionInfo) {
        return false;
    }

    /**
     * Returning true keeps the reconnect dialog hidden; the counters are then left unchanged.
     */
    protected boolean isDialogSuppressed() {
        return false;
    }


    /**
     * Returns early, without touching the counters, if the dialog is already showing, suppressed
     * or the activity is finishing. The dialog is built once and reused; "重连" reconnects with the
     * stored session's ws_url and "离开" calls exitRoom.
     */
    private void showSocketDialog() {
        Logger.info(TAG, "ws showSocketDialog");

        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (isDialogSuppressed()) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        if (dialog == null) {
            dialog = DialogUtils.showConfirmDialog(this,
                    "连接异常,是否重新连接",
                    "", "重连", "离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LiveBaseActivity.this.connectWebSocket(getSessionInfo().getWs_url(), getSessionInfo().getAnchorid(), getSessionInfo().getSessionid());
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.info(TAG, "ws  dialog exit");
                            dialog.dismiss();
                            exitRoom();
                        }
                    });
        }
        // Zeroing reconnectCount gives the next failure three fresh automatic retries before the
        // dialog again, while dialogShowCount keeps growing toward the limit checked in onClose.
        reconnectCount = 0;
        dialogShowCount += 1;
        // Not cancelable by back or outside touch, so the user has to pick reconnect or leave.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    protected void exitRoom() {
        finish();
    }

    /**
     * The displaytype string picks a toast, an alert, the bind-phone dialog or an exit dialog
     * whose OK finishes the activity; any other type is ignored.
     */
    private void showErrorModel(WebSocketMessageController.ErrorModel obj) {
        if ("toast".equals(obj.displaytype)) {
            ToastUtil.showShortToast(obj.msgbody);
        } else if ("alert".equals(obj.displaytype)) {
            DialogUtils.showMessageDialog(this, obj.msgbody);
        } else if ("needAuth".equals(obj.displaytype)) {
            BindPhoneDialogs.showBindPhoneDialog(this);
        } else if ("exit".equals(obj.displaytype)) {
            DialogUtils.showOptionDialog(this, obj.msgbody, null, getResources().getString(R.string.app_ok), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    /**
     * 保存结束连麦消息中的观看人数
     *
     * @param obj 结束连麦信息
     */
    private void updateUserCount(WebSocketMessageController.FinishMicModel obj) {
        // Keeps the viewer count from a finish-mic message in the session; either argument null
        // means nothing changes.
        if (sessionInfo != null && obj != null) {
            sessionInfo.setUsercnt(obj.usercnt);
        }
    }

    /**
     * Receives every socket message except type 18, on the main thread; type 31 arrives after the
     * user count is stored.
     */
    @Override
    public abstract <T> boolean dispatch(int type, T data);

    protected void release() {
        Logger.debug(TAG, "release called.");
        releaseWebSocket();
    }

    /**
     * The room exit is sent only when a session is known; close(true) and the listener call run
     * either way.
     */
    public void releaseWebSocket() {

        if (sessionInfo != null) {
            WebSocketMessageController.getInstance().exitRoom(sessionInfo.getSessionid());
        }

        WebSocketMessageController.getInstance().close(true);
        WebSocketMessageController.getInstance().addListener((WebSocketManager.ConnectionListener) null);

    }

    @Override
    public void onBackPressed() {
        // If any fragment implements AnchorCallback, every such fragment gets onCloseRequested and
        // the default back handling is skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Stays true only when no fragment implements AnchorCallback.
        boolean shouldRequestSuper = true;
        if (EmptyUtils.isNotEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof AnchorCallback) {
                    shouldRequestSuper = false;
                    ((AnchorCallback) fragment).onCloseRequested();
                }
            }
        }
        if (shouldRequestSuper) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to every attached fragment, not only the one that started the
        // request.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (EmptyUtils.isNotEmpty(fragments)) {

            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Called right after a network-triggered reconnect.
     */
    protected void onReconnected() {

    }


    public void onVideoException(VideoException videoException) {

    }

    public void onScreenRecordEvent(LiveScreenRecordManager liveScreenRecordManager) {

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Looks up the current user and opens the recommendation screen with the application context,
     * since this runs while finishing. A follownum of 9 launches it; 10 or more does not.
     */
    private void checkRecommendFollow() {
        ApiClient.getInstance().getUserApi().getUserInfo(getApplicationContext(), UserSession.getUserInfo().getUserId(), new ApiResponseListener<SimpleUserInfo>() {
            @Override
            public void handleResult(SimpleUserInfo simpleUserInfo, VolleyError error) {
                if (simpleUserInfo != null && simpleUserInfo.getFollownum() < 10) {
                    RecommendFollowPersonActivity.launch(getApplicationContext());
                }
            }
        }.enableErrorToast());
    }

    /**
     * The first broadcast only records the mode, because 0 means nothing seen yet. A later change
     * of mode reconnects when the new mode is not "no network" and a session is set. For example,
     * one connected mode to another reconnects, a change to no network only records it, and the
     * next change back reconnects.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                int newState = NetworkType.getNetworkMode(LiveBaseActivity.this);
                if (lastNetStatus == 0) {
                    lastNetStatus = newState;
                }
                if (lastNetStatus != newState) {
                    Logger.warn(TAG, "NetworkReceiver lastNetStatue: " + lastNetStatus + "       newState:" + newState);
                    lastNetStatus = newState;
                    if (!NetworkType.isNoNetwork(newState)) {
                        if (getSessionInfo() != null) {
                            connectWebSocket(getSessionInfo().getWs_url(), getSessionInfo().getAnchorid(), getSessionInfo().getSessionid());
                            onReconnected();
                        }
                    }
                }
            }
        }
    };

    /**
     * Last network mode seen by the receiver; 0 means no broadcast handled yet.
     */
    private int lastNetStatus = 0;

    public void onLiveStateChanged(boolean isLive) {
    }

    protected abstract int getLayoutId();

    /**
     * Static, holding the activity weakly; it checks validity once, then re-posts each message
     * through RxJava onto the main thread. Exceptions thrown while handling a message are printed
     * and go no further.
     */
    public static class SocketMessageDispatcher extends WebSocketMessageController.MessageHandler {
        WeakReference<LiveBaseActivity> activityRef;

        SocketMessageDispatcher(LiveBaseActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        @SuppressLint("CheckResult")
        @Override
        public void handleMessage(Message message) {
            if (activityRef == null) {
                return;
            }
            final LiveBaseActivity activity = activityRef.get();
            if (!ActivityUtils.isActivityValid(activity)) {
                return;
            }
            Observable.just(message)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Message>() {
                                   @Override
                                   public void accept(Message msg) throws Exception {
                                       switch (msg.what) {
                                           // 结束连麦
                                           case 31:
                                               // Stores the finish-mic viewer count before the
                                               // subclass sees the message, so its handler can read
                                               // the updated session.
                                               activity.updateUserCount((WebSocketMessageController.FinishMicModel) message.obj);
                                               activity.dispatch(msg.what, msg.obj);
                                               break;
                                           // 错误消息
                                           case 18:
                                               // Error messages are only shown here and never reach
                                               // dispatch.
                                               activity.showErrorModel((WebSocketMessageController.ErrorModel) message.obj);
                                               break;

                                           default:
                                               activity.dispatch(msg.what, msg.obj);
                                       }
                                   }
                               }
                            , new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                }
                            });
        }
    }

    /**
     * Defaults for subclasses: no float mode, float window allowed, no info view.
     */
    public boolean isFloatMode() {
        return false;
    }

    public boolean isFloatWindowEnabled() {
        return true;
    }

    public void onLiveEnd() {

    }

    public LiveInfoView getLiveInfoView() {
        return null;
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }


    /**
     * Stores the fragment and mirrors its link-mic events onto childView. Every event except
     * onResume does nothing until childView exists; onResume creates it and attaches it to
     * contentContainer, so contentContainer must be set by then.
     */
    public void setFloatLayerFragment(final IntermediaryFloatLayerFragment floatLayerFragment) {
        this.floatLayerFragment = floatLayerFragment;
        floatLayerFragment.setCallback(new McUserListener() {
            @Override
            public void onReset() {
                if (childView != null) {
                    childView.setVideoVisible(true);
                }
            }

            @Override
            public void onShow() {
                if (childView != null) {
                    childView.showConnecting();
                }
            }

            @Override
            public void onHide() {
                if (childView != null) {
                    childView.showVideoClose();
                }
            }

            @Override
            public void onMcUserChanged(MCUser mcUser, boolean isInLinkMike) {
                if (childView != null) {
                    childView.showUser(mcUser);
                    // Close button visibility here follows the link-mic state, while
                    // onMicStateChanged sets it from the mute state.
                    childView.setCloseVisible(isInLinkMike);
                }
            }

            @Override
            public void onPause() {
                if (childView != null) {
                    childView.hideVideoIfAttached();
                }
            }

            @Override
            public void onResume() {
                ensureChildView(floatLayerFragment);
                childView.attachTo(contentContainer);
            }

            @Override
            public void onClose() {
                if (childView != null) {
                    childView.startWaveAnimation();
                }
            }

            @Override
            public void onMicStateChanged(boolean isMute) {
                if (childView != null) {
                    childView.setCloseVisible(isMute);
                }
            }
        });
    }

    /**
     * Creates the child view once; its close listener stays bound to the fragment passed on that
     * first call, so later calls with another fragment do not rebind it. With a null fragment a
     * close tap does nothing.
     */
    private void ensureChildView(final IntermediaryFloatLayerFragment floatLayerFragment) {
        if (childView == null) {
            childView = new MultiLiveChildView(this);
            childView.setmOnCloseChildViewListeners(new MultiLiveChildView.CloseListener() {
                @Override
                public void onClose() {
                    if (floatLayerFragment != null) {
                        floatLayerFragment.showStopLianmaiDialog((RoomListener) null);
                    }
                }
            });
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Nulling the receiver makes a second call a no-op.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }


    /**
     * Can create the child view before any float fragment is set, in which case its close button
     * does nothing.
     */
    public ViewGroup getMultiLiveContainer() {
        ensureChildView(floatLayerFragment);
        return childView.videoParent;
    }
}
