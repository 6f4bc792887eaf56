/*
 * Hosts a vertical pager of anchor sessions in which one mic view (`micContainer`) is moved onto
 * whichever page settles, and handles the control-mic countdown dialog. `initView` builds the
 * pager, and `initEvents` fills it from `sessionInfoList` and jumps to `sessionIndex`.
 * `onPageSelected` only marks a pending change; the page transformer does the switch when that
 * page reaches position 0. Most playback, socket and mic work is forwarded to the `LiveMicManager`
 * singleton, which is attached in `onCreate` and cleared in `finish`. `timeStatistics` accumulates
 * foreground and background watch time and is reported once, guarded by `isqueueReport`, from
 * either `finish` or message 31.
 */
package com.obtara.easylive.live.receiver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.LiveTimeStatistics;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.live.publisher.activity.PublishComponentProvider;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.live.receiver.adapter.AnchorPagerAdapter;
import com.obtara.easylive.live.receiver.fragment.LiveMicViewerFragment;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.live.receiver.player.exception.VideoException;
import com.obtara.easylive.live.receiver.view.AnchorGsView;
import com.obtara.easylive.live.receiver.view.LiveInfoView;
import com.obtara.easylive.live.screenrecord.LiveScreenRecordManager;
import com.obtara.easylive.live.sensetime.SenseTimeLicenseUtil;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.ui.CustomVerticalViewPager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.CommonDialog;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class LiveMicActivity extends LiveBaseActivity implements ActivityTracker.ForegroundListener, PublishComponentProvider {

    public static final String TAG = "LiveMicActivity";
    private FrameLayout micContainer; // 连麦所在的view
    private AnchorGsView currentAnchorView; // 当前Anchor的view
    private CustomVerticalViewPager verticalViewPager;
    private AnchorPagerAdapter pagerAdapter;//anchor数据adapter

    private int controlSessionId; // 控麦Session
    private int remainingSeconds = 0; // 剩余控麦时间
    /**
     * Set only by showControlMicDialog; the close paths in this class (closeCountdownDialog,
     * giveUpControlledMic, message 31) also set it to null.
     */
    private CommonDialog countdownDialog;

    /**
     * Runs once per message 104, counting remainingSeconds down one per second. For example, 3
     * becomes 2 and the button reads 2s; 2 becomes 1; the next tick reaches 0 and gives up the
     * mic. The guard makes stale queued ticks do nothing once a close path has zeroed the count.
     */
    @SuppressLint("DefaultLocale")
    public void tickCountdown() {
        if (remainingSeconds <= 0) {
            return;
        }

        remainingSeconds--;
        if (remainingSeconds == 0) {
            giveUpControlledMic();
            return;
        }

        // The next tick is queued only while the dialog exists, so clearing countdownDialog also
        // ends the chain.
        if (countdownDialog != null) {
            String message = String.format("开启直播(%ds)", remainingSeconds);
            countdownDialog.setConfirmButtonText(message);

            //schedule next update
            handler.sendEmptyMessageDelayed(104, 1000L);
        }
    }

    /**
     * Holds the activity weakly, so queued delayed messages do not keep a finished activity
     * reachable. Every message, whatever its what value, runs one countdown tick.
     */
    public static class MicHandler extends Handler {
        WeakReference<LiveMicActivity> activityRef;

        MicHandler(LiveMicActivity activity) {
            activityRef= new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            /** 如果Activity可用 */
            if (activityRef == null) {
                return;
            }

            LiveMicActivity activity = activityRef.get();
            // The tick is skipped unless ActivityUtils.isActivityValid accepts the activity, which
            // also covers a reference already cleared.
            if (ActivityUtils.isActivityValid(activity) ) {
                activity.tickCountdown();
            }
        }
    }

    //消息handler
    private MicHandler handler = new MicHandler(LiveMicActivity.this);

    @Override
    public PublishStudio getComponent() {
        return LiveMicManager.getInstance().getPublishComponent();
    }

    /**
     * Adds the time since the last foreground point to the foreground total, then records when the
     * background period started; onForeground does the mirror image.
     */
    @Override
    public void onBackground() {
        Logger.log("gyc_time", "onApplicationInBackground");
        timeStatistics.addFrontLiveTime(timeStatistics.calculateDuration(1));
        timeStatistics.setLastBgTimePoint(System.currentTimeMillis());
    }

    @Override
    public void onForeground() {
        Logger.log("gyc_time", "onApplicationInForground");
        timeStatistics.addBgLiveTime(timeStatistics.calculateDuration(2));
        timeStatistics.setLastFrontTimePoint(System.currentTimeMillis());
    }

    /**
     * Zeroing remainingSeconds first makes any tick already in flight return at once. The pending
     * 104 messages are then dropped.
     */
    public void closeCountdownDialog(DialogInterface dialog) {
        remainingSeconds = 0;
        dialog.dismiss();
        handler.removeMessages(104);
        countdownDialog = null;
    }

    /**
     * Acts only while LiveMicManager holds a change-mic message; otherwise the dialog is left as
     * is, and with remainingSeconds at 0 no further tick runs.
     */
    private void giveUpControlledMic() {
        if (LiveMicManager.getInstance().getChangeMicMsg() != null) {
            LiveMicManager.getInstance().giveUpMic();
            handler.removeMessages(104);
            if (countdownDialog != null) {countdownDialog.dismiss();}
            countdownDialog = null;
        }
    }

    /**
     * Replaces any open countdown dialog and its pending ticks, so only one countdown chain runs
     * at a time. Both prompt and confirm text are formatted with the current remainingSeconds.
     */
    private void showControlMicDialog() {
        DialogInterface.OnClickListener onConfirmClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming takes the mic for controlSessionId on behalf of the logged-in user
                // before the dialog is closed and the countdown stopped.
                LiveMicManager.getInstance().controlMic(controlSessionId, UserSession.getUserInfo().getUserId());
                closeCountdownDialog(dialog);
            }
        };

        DialogInterface.OnClickListener onCancelClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LiveMicManager.getInstance().giveUpMic();
                closeCountdownDialog(dialog);
            }
        };

        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
        handler.removeMessages(104);

        String prompt = getString(R.string.control_mic_tip_message, remainingSeconds);
        countdownDialog = DialogUtils.showConfirmDialog(this, prompt, //message
                "",
                getString(R.string.control_mic_dialog_ok,remainingSeconds), //confirm
                getString(R.string.control_mic_dialog_cancel),//cancel
                onConfirmClickListener,
                onCancelClickListener, false);

        //schedule countdown timer
        handler.sendEmptyMessageDelayed(104, 1000L);
    }

    @Override
    protected void onFocusStateChanged(boolean isFocus) {
        LiveMicManager.getInstance().onLoadingChanged(isFocus);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.el_mic_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets up the screen first. Viewer and replay activities stacked above are
        // then finished, and the manager is attached because it follows this activity's lifecycle.
        super.onCreate(savedInstanceState);
        SenseTimeLicenseUtil.activateSdk();
        ActivityTracker.addListener(this);
        ActivityTracker.finishActivitiesAbove(LiveViewerActivity.class.getSimpleName());
        ActivityTracker.finishActivitiesAbove(LiveReplayActivity.class.getSimpleName());
        LiveMicManager.getInstance().attachActivity(this); //manager需要活动的声明周期

        timeStatistics = new LiveTimeStatistics();
        timeStatistics.resetTime();
        timeStatistics.setLastFrontTimePoint(System.currentTimeMillis());
        isqueueReport = true;
    }

    @Override
    protected void initView() {
        super.initView();
        // Inflated without a parent, so the first settled page can adopt it; afterwards it is
        // moved between pages rather than recreated.
        micContainer = (FrameLayout) getLayoutInflater().inflate(R.layout.el_live_mic_activity, null);
        verticalViewPager = (CustomVerticalViewPager) findViewById(R.id.live_mic_vertical_viewpager);
        pagerAdapter = new AnchorPagerAdapter(this);
        verticalViewPager.setAdapter(pagerAdapter);
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page switch is deferred to the transformer below, which acts only once this
                // position has fully settled at offset 0.
                pageChangePending = true;
                sessionIndex = position;//这个标记是为了下面判断使用的
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        verticalViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Runs for every other page and every scroll frame, so onLianmaiStop is called
                // repeatedly while a page change is pending.
                if (!pageChangePending || position != 0 || page.getId() != sessionIndex) {//没有切换到这里或者page已经被选了
                    // While a change is pending, every non-target frame pauses the mic fragment's
                    // viewer, so playback stays paused during the swipe.
                    if (pageChangePending && LiveMicManager.getInstance().getMicFragment() != null) {
                        LiveMicManager.getInstance().getMicFragment().pauseViewer();
                    }
                    return;
                }
                // Clearing the flag first makes later frames for the same page return early, so
                // the switch runs once per selection. The match against sessionIndex relies on
                // each page's view id equalling its pager position.
                pageChangePending = false;

                //设置当前page
                currentAnchorView = (AnchorGsView) page;

                // Detaches the mic view from the previously current anchor page and shows that
                // page's placeholder image again, since a view can have only one parent.
                if (micContainer.getParent() != null && micContainer.getParent() != verticalViewPager) {
                    //需要先将前面的view上的连麦画面移到此处
                    ((AnchorGsView) micContainer.getParent()).setGsIvVisible(true);
                    ((AnchorGsView) micContainer.getParent()).removeView(micContainer);
                }

                if (micContainer.getParent() == null) {

                    // Index 0 keeps the mic view under the page's other children. Live playback
                    // starts only for sessions whose type is mic.
                    currentAnchorView.addView(micContainer, 0); // 置于最底层
                    if (sessionInfoList.get(sessionIndex).isMicSessionType()) {
                        LiveMicManager.getInstance().setSessionInfo(sessionInfoList.get(sessionIndex));
                        LiveMicManager.getInstance().showLiveView();
                    }
                }

                // Starts true, so the settle caused by initEvents' setCurrentItem only attaches
                // the mic view; each later user swipe opens the session through LiveNavigator.
                if (skipFirstPageSelect) {
                    skipFirstPageSelect = false;
                } else {
                    LiveNavigator.openAt(LiveMicActivity.this, sessionInfoList, sessionIndex, "", "");
                }
            }
        });

        timeStatistics = new LiveTimeStatistics();
        timeStatistics.resetTime();
        timeStatistics.setLastFrontTimePoint(System.currentTimeMillis());
        isqueueReport = true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The control-mic extras come from launch(). For example, launch(a, 10, 55) shows a
        // 10-second dialog for session 55. A zero or negative value in either extra shows nothing,
        // and the base session loading is skipped in that case too.
        if (getIntent().hasExtra("control_mic_session_id")) {
            remainingSeconds = getIntent().getIntExtra("control_mic_remain_time", 0);
            controlSessionId = getIntent().getIntExtra("control_mic_session_id", 0);

            if (remainingSeconds > 0 && controlSessionId > 0) {
                showControlMicDialog();
            }
        } else {
            super.initData(savedInstanceState);
        }
    }

    //设置verticalViewpage数据
    @Override
    protected void initEvents() {
        super.initEvents();
        // The manager gets the current session before the pager is filled, so the page settle that
        // follows has session data to show.
        LiveMicManager.getInstance().setSessionInfo(getSessionInfo());
        pagerAdapter.setSessions(sessionInfoList);
        verticalViewPager.setCurrentItem(sessionIndex);//这里直接定位到目标位置即使有skip也没有问题
    }

    @Override
    public void finish() {
        super.finish();
        // The flag ensures the watch time is queued for reporting only once, whether message 31 or
        // finish gets there first.
        if (isqueueReport) {
            timeStatistics.addFrontLiveTime(timeStatistics.calculateDuration(1));
            timeStatistics.queueReport(getSessionInfo().getSessionid(), 0, getSessionInfo().getAnchorid());
            isqueueReport = false;
        }
        overridePendingTransition(0, R.anim.el_push_up_out);
        LiveMicManager.getInstance().clearData();
        // Drops every pending countdown tick, so none can reach this activity after it finishes.
        handler.removeCallbacksAndMessages(null); // clean countdown
    }

    @Override
    public void closeActivity() {
        LiveMicManager.getInstance().notifySocketFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveMicManager.getInstance().refreshSession();
    }

    /**
     * A null activity is ignored. CLEAR_TOP lets an existing instance receive the intent in
     * onNewIntent instead of stacking a second one.
     */
    public static void launch(Activity activity, int remainTime, int sessionId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LiveMicActivity.class);
        intent.putExtra("control_mic_session_id", sessionId);
        intent.putExtra("control_mic_remain_time", remainTime);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Deprecated
    public static void start(Activity activity, List<SessionInfo> sessionInfoList, int selectItem, String event_id, String event_label) {
        if (activity == null) {
            return;
        }
        // An empty list or an index at or past its size only shows a toast. A session is also
        // refused while the manager reports that the user is following an anchor.
        if (EmptyUtils.isEmpty(sessionInfoList) || selectItem >= sessionInfoList.size()) {
            ToastUtil.showLongToast("无效");
            return;
        }
        if (LiveMicManager.getInstance().isFollowingAnchor()) {
            DialogUtils.showTipDialog(activity, activity.getString(R.string.live_publisher_alert_living));
            return;
        }
        // The list is handed over through a static field rather than the intent; only the selected
        // item and its index travel as extras.
        LiveMicActivity.sessionInfoList = sessionInfoList;
        Intent intent = new Intent(activity, LiveMicActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_verifyroom_model", sessionInfoList.get(selectItem));
        intent.putExtra("intent_sessioninfo_index", selectItem);
        activity.startActivity(intent);
        StatsUtils.onEventWithLabel(activity, event_id, event_label);
        // When a viewer or replay screen is open, the slide-in is suppressed, because onCreate
        // finishes those screens anyway.
        if (ActivityTracker.hasActivityInstance(LiveViewerActivity.class) || ActivityTracker.hasActivityInstance(LiveReplayActivity.class)) {
            activity.overridePendingTransition(R.anim.el_do_nothing_animate, R.anim.el_do_nothing_animate);
        } else {
            activity.overridePendingTransition(R.anim.el_push_up_in, R.anim.el_do_nothing_animate);
        }
    }

    /**
     * Both flags start true, so the first settled page attaches the mic view without navigating.
     */
    private boolean pageChangePending = true;
    private boolean skipFirstPageSelect = true; // To escape of initial onPageSelected calling

    @Override
    public LiveInfoView getLiveInfoView() {
        return LiveMicManager.getInstance().getMicFragment() != null ? LiveMicManager.getInstance().getMicFragment().liveInfoView : null;
    }

    public void setMicViewerFragment(LiveMicViewerFragment fragment) {
        if (LiveMicManager.getInstance().getMicFragment() != null) {
            LiveMicManager.getInstance().getMicFragment().setViewerFragment(fragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent must be replaced before initData runs, because initData reads the control-mic
        // extras from getIntent(); initEvents then re-feeds the pager and repositions it.
        super.onNewIntent(intent);
        //先reset，forward上来的intent会重新设置
        if (LiveMicManager.getInstance().getMicFragment() != null) {
            LiveMicManager.getInstance().getMicFragment().refreshViewer();
        }
        setIntent(intent);
        initData(null);
        initEvents();
    }

    @Override
    public void onVideoException(VideoException e) {
        LiveMicManager.getInstance().onVideoError(e);
    }

    @Override
    public void onSocketRetryReset() {
        if (currentAnchorView != null) {
            currentAnchorView.setGsIvVisible(false);
        }
    }

    @Override
    public void onScreenRecordEvent(LiveScreenRecordManager mScreenRecordManager) {
        File aacFile = mScreenRecordManager.createAacFile();
        if (aacFile != null) {
            LiveMicManager.getInstance().sendMessage(aacFile.getPath());
        }
    }

    @Override
    public void onLiveEnd() {
        super.onLiveEnd();
        LiveMicManager.getInstance().resumeStream();
    }

    @Override
    protected void exitRoom() {
        LiveMicManager.getInstance().finishWithoutSocket();
        super.exitRoom();
    }

    @Override
    public boolean isFloatWindowEnabled() {
        return LiveMicManager.getInstance().getCurLiveAnchorId() > 0;
    }

    /**
     * Counts as ready when no mic fragment exists yet, or when the existing one is waiting to
     * restart.
     */
    public boolean isFragmentReady() {
        return LiveMicManager.getInstance().getMicFragment() == null || LiveMicManager.getInstance().getMicFragment().isPendingRestart();
    }

    @Override
    protected boolean isDialogSuppressed() {
        return LiveMicManager.getInstance().getMicFragment() != null &&
                LiveMicManager.getInstance().getMicFragment().isNotLive();
    }

    @Override
    protected void onSocketOpened() {
        super.onSocketOpened();

        LiveMicManager.getInstance().stopSocket();
    }

    @Override
    protected boolean isFirstEnter() {
        return true;
    }


    @Override
    public boolean isFloatMode() {
        return true;
    }

    /**
     * Message 21 applies new push settings to the publish component. Message 31 goes to the
     * manager, then closes any countdown dialog and queues the watch-time report at most once.
     * Every other id goes to the manager only. The return is true for all ids.
     */
    @Override
    public <T> boolean dispatch(int messageId, T parameter) {
        switch (messageId) {
            case 21:
                WebSocketMessageController.UpdatePushConfigModel configModel = (WebSocketMessageController.UpdatePushConfigModel) parameter;
                getComponent().setPushConfigs(configModel.commonpushConfigs);
                break;
            case 31:
                LiveMicManager.getInstance().dispatch(messageId, parameter);
                if (countdownDialog != null) {
                    countdownDialog.dismiss();
                    remainingSeconds = 0;
                    handler.removeMessages(104);
                    countdownDialog = null;
                }
                if (isqueueReport) {
                    timeStatistics.addFrontLiveTime(timeStatistics.calculateDuration(1));
                    timeStatistics.queueReport(getSessionInfo().getSessionid(), 0, getSessionInfo().getAnchorid());
                    isqueueReport = false;
                }
                break;
            default:
                LiveMicManager.getInstance().dispatch(messageId, parameter);
                break;
        }
        return true;
    }

    private LiveTimeStatistics timeStatistics;
    private boolean isqueueReport;

    @Override
    public void onLiveStateChanged(boolean inWorkState) {
        // The user can swipe between anchors only while the live state reports work mode.
        verticalViewPager.setPagingEnabled(inWorkState);
    }
}
