/*
 * Hosts the app's four bottom tabs in a pager that cannot be swiped, and runs the work the main
 * screen starts: server config fetches, startup prompts, push client setup, session login and
 * badge counts. onCreate builds the tab views and posts a delayed handler message that leads to
 * showStartupDialogs. That method picks a teen-mode page, the new-function guide or the newcomer
 * dialog. Local broadcasts and EventBus events call back into the same guide and badge methods.
 * First-run prompts are gated by per-app-version preference flags read through
 * consumeFirstOpenFlag.
 */
package com.obtara.easylive.pages.main.activitys;

import android.animation.TimeInterpolator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.blankj.utilcode.util.SPUtils;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.badger.heartbeat.HeartBeatManager;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.global.AppFlags;
import com.obtara.easylive.global.BadgeManager;
import com.obtara.easylive.global.GiftHotManager;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.HeartbeatManager;
import com.obtara.easylive.global.NoticeMessageManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.live.sensetime.SenseTimeLicenseUtil;
import com.obtara.easylive.live.view.BadgeView;
import com.obtara.easylive.model.AccountType;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.UserEvent;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.pages.main.adapter.MainTabsAdapter;
import com.obtara.easylive.pages.main.fragments.ElVideoFragment;
import com.obtara.easylive.pages.main.fragments.HomePageFragment;
import com.obtara.easylive.pages.main.helpers.DebugUploadHelper;
import com.obtara.easylive.pages.main.helpers.LiveEntryGuide;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.push.Redirect;
import com.obtara.easylive.push.huawei.HuaweiPushManager;
import com.obtara.easylive.push.oppo.OppoPushClient;
import com.obtara.easylive.social.MiPlatform;
import com.obtara.easylive.ui.SecretDialog.SecretDialogListener;
import com.obtara.easylive.ui.widget.NoScrollViewPager;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.update.UpdateManager;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DateUtils;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.InputMethodLeakFixer;
import com.obtara.easylive.utils.IntentUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.weex.activity.WXELSchemeFragment;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends EasyliveActivity implements View.OnClickListener,
        TabLayout.OnTabSelectedListener {
    /**
     * This is the what code for the message that hides the start-live bubble tip. It is posted
     * 5000 ms after the tip appears.
     */
    private static final int MESSAGE_LET_START_LIVE_TIP_DISAPPEAR = 101;
    /**
     * Holds the key last entered in the debug weex dialog. Because the field is static, the value
     * stays for the process lifetime and prefills the next dialog, even in a new activity
     * instance.
     */
    private static String weexKey = "elComments";
    /**
     * This field is not static, so MainHandler reads it through the activity instance. Its value
     * 100 differs from 101 above, so one handler can tell the two messages apart.
     */
    final int MSG_SHOW_STARTUP_DIALOG = 100;
    /**
     * The array is indexed by tab position. The loop in onCreate reads tabIcons[i] for each tab,
     * so it must have an entry for every tab the adapter creates.
     */
    private static final int[] tabIcons = new int[]{
            R.drawable.el_main_tab_hot,
            R.drawable.el_main_tab_short_video,
            R.drawable.el_main_tab_message,
            R.drawable.el_main_tab_mine};
    private static final int[] tabTitles = new int[]{
            R.string.main_activity_hot,
            com.tortavio.live.R.string.main_activity_video,
            com.tortavio.live.R.string.main_activity_message,
            com.tortavio.live.R.string.main_activity_me};
    private View rootView;
    private FrameLayout fragmentContainer;
    private NoScrollViewPager viewPager;
    private MainTabsAdapter pagerAdapter;
    private TabLayout tabLayout;
    private LiveEntryGuide guideHelper;
    /**
     * Set by onTabSelected and onTabReselected, and written into the saved instance state.
     */
    private int currentTabIndex;
    private BroadcastReceiver actionReceiver;

    private BadgeView messageBadge;
    private BadgeView meBadge;
    /**
     * Stays zero until the first back press, so that first press always shows the exit toast.
     */
    private long lastBackPressTime = 0;
    /**
     * The overshoot makes the tab view grow slightly past full size before it settles.
     */
    private TimeInterpolator bounceInterpolator = new OvershootInterpolator();
    private HuaweiPushManager pushClient;
    /**
     * The handler keeps the activity only through a weak reference, so pending delayed messages do
     * not hold a destroyed activity in memory.
     */
    Handler handler = new MainHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Events are delivered to onEvent on the main
        // thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.el_activity_main, false);
        guideHelper = new LiveEntryGuide(this);
        // The listener block near the end of onCreate is attached only if mSecretPopupWindow is
        // non-null after this call.
        showSecretDialog();
        isContainFragments = true;

        ImageView mStartLive = (ImageView) this.findViewById(com.tortavio.live.R.id.main_tab_bottom_start_live);
        mStartLive.setOnClickListener(this);
        mStartLive.setContentDescription("开播");
        // In debug builds only, a long press on the start-live button flips
        // WXELSchemeFragment.debugMode and shows the new value in a toast.
        if (AppUtils.isAppDebug()) {
            mStartLive.setOnLongClickListener(v -> {
                WXELSchemeFragment.debugMode ^= true;
                ToastUtil.showLongToast("切换weex导航到61.97为：" + WXELSchemeFragment.debugMode);
                return true;
            });
        }
        rootView = findViewById(R.id.el_mainActivity_root);

        fragmentContainer = (FrameLayout) findViewById(R.id.main_fragment_container);
        viewPager = (NoScrollViewPager) findViewById(R.id.container);
        // Swiping is turned off, so pages change only through the tab bar or setCurrentItem.
        viewPager.setNoScroll(true);
        pagerAdapter = new MainTabsAdapter(getSupportFragmentManager(), getResources());
        viewPager.setAdapter(pagerAdapter);
        // With the four tabs the icon array lists, a limit of 3 keeps every page attached from any
        // position, so switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) findViewById(R.id.el_main_bottomTab);
        tabLayout.setupWithViewPager(viewPager);
        // Replaces each tab's default view with a custom layout. The layout takes the text the
        // pager already gave the tab and the icon from tabIcons at the same index.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                return;
            }
            // Inflated with attachToRoot false, so the tab strip only supplies layout params and
            // setCustomView does the actual attaching.
            View customView = LayoutInflater.from(this).inflate(R.layout.el_main_tab_custom_view, (ViewGroup) tabLayout.getChildAt(0), false);
            ((TextView)customView.findViewById(R.id.el_iv_main_tab_item_text)).setText(tab.getText());
            ((ImageView)customView.findViewById(R.id.el_iv_main_tab_item_icon)).setImageResource(tabIcons[i]);
            tab.setCustomView(customView);
        }
        tabLayout.addOnTabSelectedListener(this);

        // Config fetches start and the startup message is scheduled before handleIntent applies
        // any tab switch or redirect from the launch intent.
        initBackgroundTasks();
        handleIntent();

        // Each creation of the main screen clears mic data and marks audio publishing as stopped.
        LiveMicManager.getInstance().clearData();
        AudioPublisherState.stopLiving();
        final View decoView = findViewById(android.R.id.content);
        // The listener removes itself on its first call, so later layout passes never overwrite
        // the stored height. The write is asynchronous.
        decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //首次布局后保存内容视图高度
                decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                PrefsUtil.putIntAsync("decover_view_height", decoView.getHeight());
            }
        });

        // The push client is kept only when it is available. onActivityResult forwards results to
        // it only when the field is non-null.
        if (HuaweiPushManager.isAvailable()) {
            pushClient = HuaweiPushManager.getInstance();
            pushClient.connect(this);
        }
        registerActionReceiver();
        // When the saved login type equals the MI account type, login runs only if no session id
        // is stored. Any other saved type, including the default 0, always calls loginWithUserId.
        if (AccountType.ACCOUNT_TYPE_MI.getIntType() == PrefsUtil.getInt("SSO_LOGIN_TYPE", 0)) {
            if (CommonUtil.isEmpty(MiPlatform.getSessionId())) {
                new MiPlatform().loginWithUserId(this);
            }
        } else {
            new MiPlatform().loginWithUserId(this);
        }

        // A link tapped in the popup is routed as a scheme URI. Cancelling the popup finishes the
        // main activity.
        if (mSecretPopupWindow != null) {
            mSecretPopupWindow.setListener(new SecretDialogListener() {
                @Override
                public void onLinkClick(String url) {
                    SchemeRouter.handleUri(MainActivity.this, url);
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }

        // Sets the message badge from the current counts at startup. Later updates come through
        // the user_reminds broadcast.
        updateMessageBadge();
        OppoPushClient.INSTANCE.register(this);
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current tab position under saved_state_tab_index.
        outState.putInt("saved_state_tab_index", currentTabIndex);
    }

    /**
     * Runs only the first time this flag is consumed for the current app version. A handler
     * message hides the tip five seconds later.
     */
    private void showStartLiveTip() {
        if (consumeFirstOpenFlag("first_open_app_for_start_live_tip")) {
            guideHelper.showBubbleTip(((ViewGroup) rootView));
            handler.sendEmptyMessageDelayed(MESSAGE_LET_START_LIVE_TIP_DISAPPEAR, 5000);
        }
    }

    private void dismissStartLiveTip() {
        guideHelper.hideBubbleTip();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent inside handleIntent return the new intent, not the one that
        // first created the activity.
        setIntent(intent);
        handleIntent();
    }

    /**
     * The upload, update check and license init wait for the server config callback. The startup
     * message is sent after 1000 ms whether or not that callback has run.
     */
    private void initBackgroundTasks() {
        GlobalConfigManager.getInstance().fetchServerConfig(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DebugUploadHelper.uploadDebugInfo(MainActivity.this);
                UpdateManager.create().scheduleUpdateCheck(MainActivity.this);
                SenseTimeLicenseUtil.initLicense();
                return null;
            }
        });

        handler.sendEmptyMessageDelayed(MSG_SHOW_STARTUP_DIALOG, 1000);
        GiftHotManager.getInstance().refreshConfig();
    }

    /**
     * Waits for activity configs and shows the check-in badge when check-in is on. It then picks
     * one prompt: the new-function guide when teen mode is not offered, the teen-mode list page
     * when teen mode is already on, or else the teen-mode dialog at most once per calendar day per
     * user.
     */
    private void showStartupDialogs() {
        GlobalConfigManager.getInstance().fetchActivityConfigs(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                checkCheckinStatus();
                // The screen height in dp is appended as the page height. For example, 2340 px at
                // density 3.0 gives height=780.
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                if(!GlobalConfigManager.getInstance().getActivityConfigs().enableteenmode()){
                    showNewFunctionGuide();
                }else if(GlobalConfigManager.getInstance().getActivityConfigs().isteenmodeenabled()){ //如果已经是青年模式
                    String youngScheme = "xiaochangmars://?ac=marsweex&url=https://img.example/photo/banner/young_list1008.js&suburl=young_list.js&cannotback=1&showmode=showBottom&height=" + (int)(metrics.heightPixels / metrics.density);
                    SchemeRouter.handleUri(MainActivity.this, youngScheme);
                }else{
                    long lastComeTime = PrefsUtil.getLong("today_first_comein_appyoung" + UserSession.getUserInfo().getUserId(), 0);
                    Date lastComeDate = new Date(lastComeTime);
                    // Because && binds tighter than ||, a user id of 0 always skips the dialog.
                    // For any other user, the dialog is skipped only when a stored time exists and
                    // falls on today.
                    if(lastComeTime != 0 && DateUtils.isSameDay(new Date(),lastComeDate) || UserSession.getUserInfo().getUserId() == 0){//今天已弹过青少年模式提示，或用户id为0
                        showNewFunctionGuide();
                    }else{
                        String youngDialogScheme = "xiaochangmars://?ac=marsweex&url=https://img.example/photo/banner/young_dialog1008.js&suburl=young_dialog.js&showmode=showCenter&width=275&height=345";
                        SchemeRouter.handleUri(MainActivity.this, youngDialogScheme);
                        // The key includes the user id, so the once-per-day check is kept
                        // separately for each user.
                        PrefsUtil.putLongAsync("today_first_comein_appyoung" + UserSession.getUserInfo().getUserId(), System.currentTimeMillis());
                    }
                }

                return null;
            }
        });
    }

    /**
     * On the first call for this app version, this opens NewFunctionGuideActivity. Every later
     * call shows the newcomer dialog instead.
     */
    private void showNewFunctionGuide() {
        if (consumeFirstOpenFlag("first_open_app")) {
            startActivity(new Intent(MainActivity.this, NewFunctionGuideActivity.class));
            markFirstOpenDone();
        } else {
            showGuideDialog();
        }
    }

    /**
     * Handles two intent shapes. Extras either select a tab (main_index, with sub_index defaulting
     * to 1) or carry a serialized push Redirect. With no extras, a data URI without an ac
     * parameter has its params value URL-decoded into a Redirect. Any exception is printed and
     * ignored; for example, URLDecoder throws when params is absent.
     */
    private void handleIntent() {
        Bundle bundle = getIntent().getExtras();
        try {
            if (bundle != null) {
                if (bundle.containsKey("main_index")) {
                    int mainIndex = bundle.getInt("main_index", 0);
                    int hotIndex = bundle.getInt("sub_index", 1);
                    viewPager.setCurrentItem(mainIndex);
                    // Sub-tab selection applies only to index 0 (HomePageFragment) and index 1
                    // (ElVideoFragment). Other indices only switch the page.
                    if (mainIndex == 0) {
                        ((HomePageFragment) pagerAdapter.createFragment(0)).setCurrentTab(hotIndex);
                    } else if (mainIndex == 1) {
                        ((ElVideoFragment) pagerAdapter.createFragment(1)).selectTab(hotIndex);
                    }
                } else if (bundle.containsKey("com.obtara.easylive.push.MESSAGE")) {
                    Redirect redirect = (Redirect) bundle.getSerializable("com.obtara.easylive.push.MESSAGE");
                    PushManager.openRedirect(redirect, this);
                }
            } else {
                String dataString = getIntent().getDataString();
                if (!TextUtils.isEmpty(dataString)) {
                    Uri uri = Uri.parse(dataString);
                    if (TextUtils.isEmpty(uri.getQueryParameter("ac"))) {
                        Redirect redirect = Redirect.build(URLDecoder.decode(uri.getQueryParameter("params"), "UTF-8"));
                        PushManager.openRedirect(redirect, this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The class is static, so it holds no hidden reference to the activity. Messages that arrive
     * after the activity is gone or no longer valid are dropped.
     */
    static class MainHandler extends Handler {
        WeakReference<MainActivity> activityRef;

        MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            MainActivity activity = activityRef.get();
            if (!ActivityUtils.isActivityValid(activity)) {
                return;
            }
            if (msg.what == activity.MSG_SHOW_STARTUP_DIALOG) {
                activity.showStartupDialogs();
            } else if (msg.what == MESSAGE_LET_START_LIVE_TIP_DISAPPEAR) {
                activity.dismissStartLiveTip();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so launch intents and the evaluation dialog are checked each time
        // the screen comes back to the front.
        IntentUtils.handleLaunchIntent(this);
        guideHelper.showEvaluationDialog();
    }

    /**
     * This is a double press to exit. MiPlatform.exitApp runs on every press. A press more than
     * 2000 ms after the last toast shows the toast again and resets the timer, while a press
     * within 2000 ms finishes the activity.
     */
    @Override
    public void onBackPressed() {
        MiPlatform.exitApp(this);
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showShortToast(com.tortavio.live.R.string.exit_app_tips);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // The leak tracer log is dumped only when AppFlags.enabled is set.
            if (AppFlags.enabled)
                dumpLeakTracerLog(3);
            this.finish();
            System.gc();
            System.gc();
        }
    }

    @Override
    public void onClick(View v) {
        // Each start-live tap records a stats event and the force-live count before the play popup
        // opens.
        if (v.getId() == com.tortavio.live.R.id.main_tab_bottom_start_live) {
            StatsUtils.onEvent(this, "底部-开播");
            GlobalConfigManager.getInstance().recordForceLiveCount();
            guideHelper.showPlayPopup(((ViewGroup) rootView));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pushClient != null) {
            pushClient.handleResolveResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HeartbeatManager.getInstance().cancelAll();
        HeartBeatManager.getInstance().stop();
        InputMethodLeakFixer.clearInputMethodReferences(this);
        // Listeners are cleared only when no tracked activity is in the foreground, so they are
        // kept if this activity is destroyed while another screen is showing.
        if (!ActivityTracker.isForeground()) {
            ActivityTracker.clearListeners();
        }
        if (LiveNavigator.liveService != null) {
            LiveNavigator.liveService.stop();
        }
        unregisterActionReceiver();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        // Dismissed and set to null so the popup window does not outlive the activity.
        if (mSecretPopupWindow != null) {
            mSecretPopupWindow.dismiss();
            mSecretPopupWindow = null;
        }
    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        currentTabIndex = tab.getPosition();
        if (tab.getPosition() == 1) {
            StatsUtils.onEvent(this, "video_click");
            EventBus.getDefault().post(new MessageEvent("refreshData", null));
        } else {
            if (AppUtils.isAppDebug()){
                final EditText editText = new EditText(this);
                editText.setText(weexKey);
                new AlertDialog.Builder(this).setTitle("请输入weex对应的key").setView(editText).setPositiveButton("打开", (dialog, which) -> {
                    // The typed key is saved into the static field, so the next dialog starts with
                    // it.
                    weexKey = editText.getText().toString();
                    SchemeRouter.handleUri(this, GlobalConfigManager.getInstance().getServerConfig().weexResourceMap.get(weexKey));
                }).show();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentTabIndex = tab.getPosition();
        ImageManager.clearMemory(getApplicationContext());
        // Event names are picked by tab position, so positions 0 to 3 map to these four names in
        // order.
        StatsUtils.onEvent(this, new String[]{"firstpage_click", "video_click", "message_click", "homepage_click"}[tab.getPosition()]);
        if (tab.getPosition() == 3) {//进入我tab显示签到状态
            // The sign-show event is sent only after activity configs are fetched and report
            // check-in as enabled.
            GlobalConfigManager.getInstance().fetchActivityConfigs(() -> {
                if (GlobalConfigManager.getInstance().getActivityConfigs().getCheckin().ischeckinenabled()) {
                    StatsUtils.onEvent(this, "homepage_sign_show");
                }
                return null;
            });
        }

        // The tab view starts at 80% scale and animates back to full size with the overshoot
        // interpolator.
        tab.getTabView().setScaleX(0.8f);
        tab.getTabView().setScaleY(0.8f);
        tab.getTabView().animate()
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(bounceInterpolator)
                .start();
        guideHelper.showNoticeDialog(tab);

        // The video tab drops the ABOVE rule so the pager runs under a transparent tab bar. Every
        // other tab pins the pager above a white tab bar and broadcasts a pause to short videos.
        RelativeLayout.LayoutParams mainSubParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        //short video
        if (tab.getPosition() == 1) {
            mainSubParams.removeRule(RelativeLayout.ABOVE);
            tabLayout.setBackgroundColor(ResourceUtils.getColor(R.color.el_transparent));
        } else {
            mainSubParams.addRule(RelativeLayout.ABOVE, R.id.el_main_bottomTab);
            tabLayout.setBackgroundColor(ResourceUtils.getColor(R.color.el_white));
            sendPauseVideoBroadcast();
        }
    }

    /**
     * The action string must match the one that short-video receivers register for.
     */
    protected void sendPauseVideoBroadcast() {
        LocalBroadcastUtils.sendBroadcastSync(new Intent("com.obtara.easylive.broadcastshort_video_need_pause"));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Writes the same per-version first_open_app key that consumeFirstOpenFlag reads and clears.
     */
    private void markFirstOpenDone() {
        SPUtils.getInstance().put("first_open_app" + DeviceUtils.getAppVersion(), false);
    }

    /**
     * The ignoreYoungMode name is matched ignoring case, while kHasSignInSuccess must match
     * exactly. After a sign-in, the me badge is hidden and activity configs are fetched again with
     * no callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if ("ignoreYoungMode".equalsIgnoreCase(event.getEvent())) {
            handleIgnoreYoungMode();
        } else if ("kHasSignInSuccess".equals(event.getEvent())) {
            StatsUtils.onEvent(this, "签到");
            hideMeBadge();
            GlobalConfigManager.getInstance().fetchActivityConfigs(null);
        }
    }

    /**
     * Makes the same choice as showNewFunctionGuide. The first open for this version goes to
     * NewFunctionGuideActivity, and later calls show the newcomer dialog.
     */
    private void handleIgnoreYoungMode() {
        if (consumeFirstOpenFlag("first_open_app")) {
            startActivity(new Intent(MainActivity.this, NewFunctionGuideActivity.class));
        } else {
            showGuideDialog();
        }
    }

    /**
     * The newcomer dialog is shown only after activity configs have been fetched.
     */
    private void showGuideDialog() {
        GlobalConfigManager.getInstance().fetchActivityConfigs(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                guideHelper.showNewcomerDialog();
                return null;
            }
        });
    }

    /**
     * Checking both the configs and their check-in part for null keeps the badge hidden when
     * configs are not loaded.
     */
    private void checkCheckinStatus() {
        if (GlobalConfigManager.getInstance().getActivityConfigs() != null
                && GlobalConfigManager.getInstance().getActivityConfigs().getCheckin() != null) {
            if (GlobalConfigManager.getInstance().getActivityConfigs().getCheckin().ischeckinenabled()) {
                LocalBroadcastUtils.sendPersonalSignBadgeShow();
                showMeBadge();
            }
        }
    }

    /**
     * The stored key is the given key plus DeviceUtils.getAppVersion() and defaults to true. It
     * returns true once and stores false, so each new app version starts with the flag true again.
     */
    private boolean consumeFirstOpenFlag(String key) {
        boolean isFirstOpen = SPUtils.getInstance().getBoolean(key + DeviceUtils.getAppVersion(), true);
        if (isFirstOpen) {
            SPUtils.getInstance().put(key + DeviceUtils.getAppVersion(), false);
        }
        return isFirstOpen;
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obtara.easylive.broadcastshow_first_open_app_pop_window");
        intentFilter.addAction("com.obtara.easylive.broadcastuser_reminds");
        intentFilter.addAction("com.obtara.easylive.broadcastshow_open_live_tips");
        // The null check stops repeat calls from registering a second receiver.
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();
            LocalBroadcastUtils.registerReceiver(actionReceiver, intentFilter);
        }
    }

    private void unregisterActionReceiver() {
        LocalBroadcastUtils.unregisterReceiver(actionReceiver);
    }

    /**
     * Each of the three registered actions maps to one method: a badge refresh, the start-live tip
     * or the guide dialog.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obtara.easylive.broadcastuser_reminds".equals(action)) {
                updateMessageBadge();
            } else if ("com.obtara.easylive.broadcastshow_open_live_tips".equals(action)) {
                showStartLiveTip();
            } else if ("com.obtara.easylive.broadcastshow_first_open_app_pop_window".equals(action)) {
                showGuideDialog();
            }
        }
    }

    /**
     * The count is unread notices plus the comment and like counts. For example, 3 unread, 2
     * comments and 1 like show 6. At zero the badge is hidden if it exists. Otherwise it is
     * created on tab 2's custom view the first time it is needed.
     */
    private void updateMessageBadge() {
        UserEvent event = BadgeManager.getInstance().getUserEvent();
        int result = (int) NoticeMessageManager.getInstance().countUnread() + (event.getCommentnum() + event.getLikenum());
        if (result == 0) {
            if (messageBadge != null) {
                messageBadge.setVisibility(View.GONE);
            }
        } else {
            if (messageBadge == null) {
                View target = tabLayout.getTabAt(2).getCustomView();
                messageBadge = new BadgeView(this);
                messageBadge.setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                messageBadge.setBadgeMargin(15, 2, 0, 0);
                messageBadge.setTargetView(target);
            }
            messageBadge.setVisibility(View.VISIBLE);
            messageBadge.setBadgeCount(result);
        }
    }

    private void showMeBadge() {
        // Created once on tab 3's custom view with a count of -1. Later calls only make it
        // visible.
        if (meBadge == null) {
            View target = tabLayout.getTabAt(3).getCustomView();
            meBadge = new BadgeView(this);
            meBadge.setBadgeCount(-1);
            meBadge.setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            meBadge.setBadgeMargin(10, 6, 0, 0);
            meBadge.setTargetView(target);
        }

        meBadge.setVisibility(View.VISIBLE);
    }

    private void hideMeBadge() {
        if (meBadge != null) {
            meBadge.setVisibility(View.GONE);
        }
    }

}
