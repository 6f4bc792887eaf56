package com.obtara.easylive.pages.main.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.blankj.utilcode.util.SPUtils;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.obtara.easylive.api.DeviceInfoManager;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.AppFlags;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.pages.register.activitys.LoginActivity;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.DateUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.PrefsUtil;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * 启动页
 */

public class WelcomeActivity extends ObtaRaBaseActivity {

    private View rootView;
    /**
     * Created with the activity, before onCreate runs, so every scheduling method can post to it.
     * It holds the activity only weakly.
     */
    Handler handler = new WelcomeHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 调试包中已有任务栈时再次从桌面启动，直接关闭本页
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null && AppUtils.isAppDebug()) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    // Returning here skips setContentView and all start-up work, so no navigation
                    // is ever scheduled for this instance.
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.el_activity_welcome, false);
        rootView = findViewById(R.id.welcome_root_view);
        // 设置APP数据信息，预加载一些信息
        RequestManager.getRequestQueue();
        DeviceInfoManager.getInstance().getDeviceIdentifier(this, false);
        // 检查敏感权限并更新信息
        checkPermissionsAndUpdate();

        //预支付自建设置
        if (AppFlags.enabled) {
            ApiClient.getInstance().getStatsApi().init(this);
        }
        setImmersiveMode(this);
    }

    /**
     * 设置沉浸式工作模式
     */
    public static void setImmersiveMode(Activity activity) {
        // 版本问题
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The KITKAT check guards SYSTEM_UI_FLAG_IMMERSIVE_STICKY, which was added in API 19.
            // With it, the hidden status and navigation bars come back only briefly after a swipe.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * 检查敏感权限并加载权限
     */
    private void checkPermissionsAndUpdate() {
        // Request code 199 is the one onRequestPermissionsResult matches to continue start-up
        // after the user answers. From here, start-up goes on only when checkPermission returns
        // true.
        if (checkPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 199)) {
            if (hasStoragePermission()) {
                scheduleNextScreen();
            }
        }
        // String.contains is case-sensitive, so the manufacturer must contain the lowercase name
        // or the second fixed string exactly. On a match, the update check's result is ignored.
        String manufacturer = DeviceUtils.getManufacturer(this);
        if (manufacturer.contains("huawei") || manufacturer.contains(
                "\u534e\u4e3a")) {
            HMSAgent.checkUpdate(this, new CheckUpdateHandler() {
                @Override
                public void onResult(int rst) {
                }
            });
            // Both views are looked up with null checks, so a layout without them just skips the
            // swap.
            View view = findViewById(R.id.copyright_textview);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            view = findViewById(R.id.huawei_appstore_icon);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 检查读写权限 开始倒计时进入APP界面，简单的启动页中逻辑
     */
    private void scheduleNextScreen() {
        // When nothing is stored, the path defaults to "-1" and the end time to empty. If the
        // image exists and its parsed end time is already past, the ad is skipped and navigation
        // follows after 600 ms. If the image exists with no end time or a future one, message 103
        // (goToAd) is posted after 600 ms. With no image, scheduleNavigation(0) is used.
        String pic_path = SPUtils.getInstance().getString("splash_screen_pic_path", "-1");
        String endTime = SPUtils.getInstance().getString("splash_sreen_endtime", "");
        if (FileHelper.pathExists(pic_path)) {
            if (!TextUtils.isEmpty(endTime)) {
                long endTs = DateUtils.parseDateTime(endTime);
                if (endTs < System.currentTimeMillis()) {
                    scheduleNavigation(600);
                    return;
                }
            }
            Message msg = handler.obtainMessage(103);
            handler.sendMessageDelayed(msg, 600);
        } else {
            scheduleNavigation(0);
        }
    }

    /**
     * 判断是否有用户登陆 有则跳转到主页
     */
    private void scheduleNavigation(int delay) {
        // Message 100 leads to goToMain and 101 to goToGuideOrLogin. A delay of zero or less
        // becomes 1000 ms, so scheduleNavigation(0) waits one second while scheduleNavigation(600)
        // waits 600 ms.
        if (UserSession.isLoggedIn()) {
            handler.sendEmptyMessageDelayed(100, delay > 0 ? delay : 1000);
        } else {
            handler.sendEmptyMessageDelayed(101, delay > 0 ? delay : 1000);
        }
    }

    /**
     * Static nested class with a weak reference, so queued delayed messages do not keep a finished
     * activity reachable. Messages that arrive after the activity is gone or finishing are
     * dropped.
     */
    static class WelcomeHandler extends Handler {

        WeakReference<WelcomeActivity> activityRef;

        WelcomeHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * 判断activity是否已不存在或正在结束
         */
        boolean isActivityGone() {
            return activityRef == null || activityRef.get() == null || activityRef.get().isFinishing();
        }

        @Override
        public void handleMessage(Message msg) {
            if (isActivityGone()) return;
            WelcomeActivity activity = activityRef.get();
            // Any other message code falls through with no action.
            switch (msg.what) {
                case 103:  //启动广告页
                    activity.goToAd();
                    break;
                case 101: //新用户跳转到引导页或者登陆界面
                    activity.goToGuideOrLogin();
                    break;
                case 100: //跳转到主页
                    activity.goToMain();
                    break;
            }

        }
    }

    /**
     * 进入主页面
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Each go-to method finishes this page right after starting the next one, so going back
        // does not return to the launch screen.
        finish();
    }

    /**
     * 进入引导页或登陆界面
     */
    private void goToGuideOrLogin() {
        // 是否是第一次进入APP，引导页只在第一次进入
        boolean isFirst = PrefsUtil.getBoolean("IS_NEW_USER", true);
        if (isFirst) {
            // The flag is written false asynchronously before leaving, so a later launch reads
            // false and goes to login instead.
            PrefsUtil.putBooleanAsync("IS_NEW_USER", false);
            goToGuide();
        } else {
            //登陆界面
            goToLogin();
        }
    }

    /**
     * 进入引导页
     */
    private void goToGuide() {
        GuideActivity.start(this);
        finish();
    }

    private void goToLogin() {
        LoginActivity.launch(this);
        finish();
    }

    private void goToAd() {
        AdActivity.start(this);
        finish();
    }

    /**
     * 权限申请结果处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 199:
                // Only the first grant result is read. An empty result array schedules nothing, so
                // the page stays where it is.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (hasStoragePermission()) {
                            scheduleNextScreen();
                        }
                    } else {
                        // On denial a toast is shown and start-up continues without the ad.
                        ToastUtil.showShortToast(R.string.permission_storage_error);
                        // scheduleNavigation(0) skips the splash-image check entirely and
                        // navigates after the 1000 ms default.
                        scheduleNavigation(0);
                    }
                }
                break;
            // Either answer is logged as an event with the label as written, and start-up then
            // continues through scheduleNextScreen.
            case 299:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        StatsUtils.onEventWithLabel(this, "IMEI", "agree");
                    } else {
                        StatsUtils.onEventWithLabel(this, "IMEI", "refause");
                    }
                    scheduleNextScreen();
                }
                break;
        }

    }

    /**
     * 释放页面背景图
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rootView != null) {
            // Clearing the root view's background lets its drawable be released along with the
            // page.
            rootView.setBackgroundResource(0);
        }

    }

    private boolean hasStoragePermission() {

        return true;
    }


}
