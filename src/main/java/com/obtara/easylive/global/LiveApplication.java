/*
 * Sets up the app process, and only the main process: onCreate() returns early in any process
 * whose name contains ':', so the static instance, the SDKs and the handlers exist only there. It
 * connects the EasyLiveSdk registries to app screens and platforms for session loss, sharing,
 * account authorization, payment results and guest sign-in. It also schedules push-client
 * registration 200 ms later on the main thread. It registers itself on EventBus so that
 * server-config and logout events adjust the heartbeat and the push tokens. Low-memory callbacks
 * clear the image cache, and component-callback registrations are mirrored into a weak registry
 * that records where certain callbacks were registered.
 */
package com.obtara.easylive.global;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationErrorReport;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortavio.aidl.AccessToken;
import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.callback.CBRequestListener;
import com.tortavio.live.R;
import com.tortavio.songstudio.Songstudio;
import com.tortavio.volley.error.NetworkError;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.weex.extend.adapter.GifImage4Weex;
import com.tortavio.weex.extend.adapter.ImageAdapter;
import com.tortavio.weex.extend.adapter.JSExceptionAdapter;
import com.tortavio.weex.extend.module.WXBroadcastReceiverModule;
import com.tortavio.weex.extend.module.WXELAlertModule;
import com.tortavio.weex.extend.module.WXEventBusModule;
import com.tortavio.weex.extend.module.WXLoggerModule;
import com.tortavio.weex.extend.module.WXPageLifeCycleModule;
import com.tortavio.weex.extend.module.WXToastModule;
import com.tortavio.weex.extend.module.WXUmengModule;
import com.tortavio.weex.util.WeexUtil;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXGlobalEventModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.umeng.analytics.MobclickAgent;
import com.obtara.easylive.ActivityResultHandler;
import com.obtara.easylive.AuthHandler;
import com.obtara.easylive.EasyLiveSdk;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.SessionListener;
import com.obtara.easylive.UserSessionHandler;
import com.obtara.easylive.auth.LoginManager;
import com.obtara.easylive.ShareHandler;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.badger.heartbeat.HeartBeatManager;
import com.obtara.easylive.dao.WXELNoticeModule;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.ServerConfig;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.pages.main.activitys.LoginDialogActivity;
import com.obtara.easylive.pages.personal.views.UserWork4Weex;
import com.obtara.easylive.pages.register.activitys.LoginActivity;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.push.oppo.OppoPushClient;
import com.obtara.easylive.push.vivo.VivoPushClient;
import com.obtara.easylive.push.xiaomi.XiaomiPushClient;
import com.obtara.easylive.social.TortavioPlatform;
import com.obtara.easylive.social.WeiXinPlatform;
import com.obtara.easylive.social.share.ShareManager;
import com.obtara.easylive.social.share.activitys.ShareDialog;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SharedPreferencesWrapper;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.weex.module.WXELActivityConfigModule;
import com.obtara.easylive.weex.module.WXELInputActivityModule;
import com.obtara.easylive.weex.module.WXELServerConfigModule;
import com.obtara.easylive.weex.module.WXELUserModule;
import com.obtara.easylive.weex.module.WXEventModule;
import com.obtara.easylive.weex.module.WXRequestModule;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveApplication extends Application {

    /**
     * Set in onCreate() only after the process check, so getInstance() returns null in secondary
     * processes and before onCreate() runs.
     */
    private static LiveApplication instance;

    public static LiveApplication getInstance() {
        return instance;
    }

    public final static String TAG = "LiveApplication";
    public SharedPreferences prefs;
    /**
     * Created lazily by getLock(); it holds the single monitor object handed to every caller.
     */
    private Object lock;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate() and before any class that lives in a
        // secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // getCurrentProcessName() returns "" when this process can't be found, and "" contains no
        // ':', so that case is handled as the main process.
        String processName = getCurrentProcessName();
        if (processName.contains(":")) {
            return;
        }
        Logger.info(TAG, "processName:" + processName);
        // The flag is written before both the watchdog check below and initSongstudio() read it.
        AppFlags.enabled = false;
        instance = this;
        // When the flag is on, an ANR watchdog prints each stall and reports it through
        // MobclickAgent, and ARouter logging and debug mode are turned on.
        if (AppFlags.enabled) {
            new ANRWatchDog()
                    .setANRListener(new ANRWatchDog.ANRListener() {
                        @Override
                        public void onAppNotResponding(ANRError error) {
                            error.printStackTrace();
                            MobclickAgent.reportError(LiveApplication.this, error);
                        }
                    }).start();
            ARouter.openLog();
            ARouter.openDebug();
        }
        // Fills the public field through the lazy getter, so reads of prefs and calls to
        // getPrefs() share one wrapper.
        prefs = getPrefs();
        initSongstudio();
        EasyLiveSdk.init(this,null,null);
        NoticeMessageManager.getInstance().setupDatabase();
        TombstoneUploader.uploadTombstones();
        // EventBus needs at least one @Subscribe method on the registered object; here that is
        // onMessageEvent().
        EventBus.getDefault().register(this);
        // An invalid token opens the login dialog screen. A session update passes code, token and
        // user id to LoginActivity.
        EasyLiveSdk.SessionRegistry.registerSessionListener(new SessionListener() {
            @Override
            public void onInvalidToken() {
                LoginDialogActivity.start(LiveApplication.this);
            }

            @Override
            public void onSessionUpdate(String code, String token, String userId) {
                LoginActivity.launchWithMessage(LiveApplication.this, false, code, token, userId);
            }
        });
        EasyLiveSdk.HandlerRegistry.registerShareHandler(new ShareHandler() {
            // The bundle must not be null, because its nested "tag" bundle is read from it. For an
            // invalid activity the method returns and the callback is never called. The dialog is
            // passed the server config's isCanTortavioShare flag.
            @Override
            public void share(Activity activity, Bundle bundle, final ResultCallback<HXShareType> callback) {
                if (!ActivityUtils.isActivityValid(activity))
                    return;
                new ShareDialog(activity)
                        .show(activity, bundle, bundle.getBundle("tag"),
                                GlobalConfigManager.getInstance().getServerConfig().isCanTortavioShare(),
                                new ShareManager.ShareCallback() {
                                    @Override
                                    public void onShareSuccess(HXShareType type) {
                                        // A success shows a "share succeeded" toast and reports
                                        // the type. A cancel shows a "share cancelled" toast and
                                        // reports failure code -1 with the same text.
                                        ToastUtil.showShortToast("分享成功");
                                        callback.onSuccess(type);
                                    }

                                    @Override
                                    public void onShareCancel(HXShareType type) {
                                        ToastUtil.showShortToast("取消分享");
                                        callback.onFailure(-1, "取消分享");
                                    }
                                });
            }

            // Skips the dialog and shares straight to the given channel type, with the same toasts
            // and the same callback mapping as share().
            @Override
            public void shareToChannel(Activity activity, HXShareType type, Bundle bundle, final ResultCallback<HXShareType> callback) {
                ShareManager.start(type, activity, bundle, bundle.getBundle("tag"), new ShareManager.ShareCallback() {
                    @Override
                    public void onShareSuccess(HXShareType type) {
                        ToastUtil.showShortToast("分享成功");
                        callback.onSuccess(type);
                    }

                    @Override
                    public void onShareCancel(HXShareType type) {
                        ToastUtil.showShortToast("取消分享");
                        callback.onFailure(-1, "取消分享");
                    }
                });
            }
        });
        EasyLiveSdk.HandlerRegistry.registerAuthHandler(new AuthHandler() {


            // A null activity returns without calling back. Empty content falls back to the
            // default preview-account text. Only the confirm button starts TortavioPlatform
            // authorization; the cancel button just dismisses the dialog and does not notify
            // callback.
            @Override
            public void authorize(final Activity activity, String content, final ResultCallback<Object> callback) {
                if (activity == null) {
                    return;
                }
                DialogUtils.showConfirmDialog(activity, TextUtils.isEmpty(content) ? getString(R.string.preview_account_content) : content,
                        getString(R.string.preview_account_title),
                        null,
                        getString(R.string.preview_account_ok),
                        getString(R.string.preview_account_cancel),
                        false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Each authorization result is posted through
                                // SerializableUtils.post before it shows a toast or calls the API.
                                new TortavioPlatform(activity).authorize(new CBRequestListener() {
                                    // A cancel shows its message but does not notify callback.
                                    @Override
                                    public void onCancel(String message) {
                                        SerializableUtils.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showShortToast(message);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete(Object result) {
                                        // The instanceof check also rejects null. A result that
                                        // isn't an AccessToken ends the flow without calling back.
                                        if (result == null || !(result instanceof AccessToken)) {
                                            return;
                                        }
                                        final AccessToken token = (AccessToken) result;
                                        SerializableUtils.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                bindTortavioToken(token.getAccess_token());
                                            }

                                            void bindTortavioToken(String token) {
                                                ApiClient.getInstance().getUserApi().bindTortavio(activity, token, new ApiResponseListener<String>() {
                                                    @Override
                                                    public void handleResult(String result, VolleyError error) {
                                                        // A network error gets a short toast, and any other
                                                        // error gets a message dialog on the activity; both
                                                        // report -1 with the error message. A success
                                                        // reports null and shows the bind-success toast.
                                                        if (error != null) {
                                                            if (error instanceof NetworkError) {
                                                                ToastUtil.showShortToast(error.getMessage());
                                                            } else {
                                                                if (activity != null) {
                                                                    DialogUtils.showMessageDialog(activity, error.getMessage());
                                                                }
                                                            }
                                                            if (callback != null) {
                                                                callback.onFailure(-1, error.getMessage());
                                                            }
                                                        } else {
                                                            if (callback != null) {
                                                                callback.onSuccess(null);
                                                            }
                                                            ToastUtil.showShortToast(getString(R.string.tortavio_account_bind_succ));
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    // An error shows a long toast from login_tortavio_error
                                    // formatted with the error text; callback is not notified.
                                    @Override
                                    public void onError(String error) {
                                        SerializableUtils.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showLongToast(getString(R.string.login_tortavio_error,
                                                        error));
                                            }
                                        });
                                    }
                                });
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        });
        // Hands the result bundle to WeiXinPlatform.pay. Any exception is printed and a long
        // "payment failed, please try again" toast is shown instead of the exception propagating.
        EasyLiveSdk.ActivityResultRegistry.registerActivityResultHandler(new ActivityResultHandler() {
            @Override
            public void onActivityResult(Activity activity, Bundle bundle) {
                try {
                    new WeiXinPlatform().pay(activity, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showLongToast("支付失败，请重新尝试。");
                }
            }
        });
        // A guest in a room who taps what needs an account signs in with the in-room phone dialogs.
        EasyLiveSdk.HandlerRegistry.registerUserSessionHandler(new UserSessionHandler() {
            // Only a valid FragmentActivity can host the login dialog. For any other activity the
            // request is dropped and callback is never invoked.
            @Override
            public void requestUser(Activity activity, ResultCallback<Object> callback) {
                if (activity instanceof FragmentActivity && ActivityUtils.isActivityValid(activity)) {
                    LoginManager.showLoginDialog((FragmentActivity) activity, callback);
                }
            }

            @Override
            public void onLogin(int userId, String token) {
                // the app keeps the signed-in user itself (EasyLiveManager.setUserInfo)
            }

            // User errors appear only as a short toast with the given message.
            @Override
            public void onUserError(int code, String message) {
                ToastUtil.showShortToast(message);
            }
        });


        // timer emits once after 200 ms on RxJava's computation scheduler, and observeOn moves
        // completion to the main thread, so the three push clients register there, outside
        // onCreate(). The subscription is not kept, so it can't be cancelled.
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        OppoPushClient.INSTANCE.register(LiveApplication.this);
                        XiaomiPushClient.getValidTokens().init(LiveApplication.this);
                        VivoPushClient.initPush(LiveApplication.this);

                    }
                }).subscribe();
        initWeex();
        ActivityTracker.register(this);
        // AudioPublisherState.stopLiving() is called on every start of the main process.
        AudioPublisherState.stopLiving();
        hideHiddenApiWarning();
        initMiSdk();

    }

    /**
     * Starts MiCommplatform with the app info. The callback logs the result code and message
     * whatever their values, and nothing waits on it.
     */
    private void initMiSdk() {
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");

        MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(int i, @Nullable String s) {
                Logger.info(TAG,"mi Init success " + i + " " + s);
            }
        });

        // Sets the short-video mobile-network hint preference to true on every start of the main
        // process, without blocking.
        PrefsUtil.putBooleanAsync("short_video_mobile_network_hint", true);
    }

    private void initSongstudio() {
        Songstudio.getInstance().initWithContext(this);
        // Debug mode follows AppFlags.enabled, which onCreate() sets just before this call.
        Songstudio.getInstance().setDebug(AppFlags.enabled);
    }

    /**
     * Finds this process's name by matching its pid against the running app processes. Returns ""
     * if the list is null or has no match.
     */
    private String getCurrentProcessName() {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager
                .getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    return processName;
                }
            }

        }
        return "";
    }

    /**
     * Events are matched by string name. A server-config change sets the heartbeat interval from
     * userRemindInterval; the payload is cast to ServerConfig and skipped when null. A logout
     * stops the heartbeat and clears the push tokens. Other events are ignored.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if ("com.obtara.ServerConfig.Change.Event".equals(event.getEvent())) {
            ServerConfig object = (ServerConfig) event.getObj();
            if (object != null) {
                HeartBeatManager.getInstance().setInterval(object.getUserRemindInterval());
            }
        } else if ("com.obtara.easylive.status.Logout".equals(event.getEvent())) {
            HeartBeatManager.getInstance().stop();
            PushManager.clearTokens();
        }
    }

    /**
     * Synchronized on the application, so concurrent first calls still create a single object and
     * every caller gets the same lock.
     */
    public synchronized Object getLock() {
        if (lock == null) {
            lock = new Object();
        }
        return lock;
    }

    /**
     * 获取共享参数
     */
    public SharedPreferences getPrefs() {
        // The first call wraps the private "ktv_preference_" file in a SharedPreferencesWrapper,
        // and later calls return that wrapper.
        if (prefs == null) {
            SharedPreferences realPrefs = getSharedPreferences("ktv_preference_",
                    android.content.Context.MODE_PRIVATE);
            prefs = new SharedPreferencesWrapper(realPrefs);
        }
        return prefs;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }

    /**
     * super runs first and then the callback is recorded in CallbackRegistry; unregister does the
     * same steps in reverse order.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        super.registerComponentCallbacks(callback);
        CallbackRegistry.INSTANCE.register(callback);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        CallbackRegistry.INSTANCE.unregister(callback);
        super.unregisterComponentCallbacks(callback);
    }

    /**
     * Besides the default handling, the image memory cache is cleared when the system reports low
     * memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageManager.clearMemoryCache(this);
    }

    /**
     * Keeps, for each matching ComponentCallbacks, a CrashInfo built from a Throwable created at
     * registration, which captures the stack where it was registered. Keys are weak, so an entry
     * goes away once its callback is garbage-collected.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static class CallbackRegistry {
        static CallbackRegistry INSTANCE = new CallbackRegistry();
        private WeakHashMap<ComponentCallbacks, ApplicationErrorReport.CrashInfo> crashInfos = new WeakHashMap<>();
        private boolean debugEnabled = false;

        public void register(ComponentCallbacks componentCallbacks) {
            Throwable t = new Throwable("Callback registered here.");
            ApplicationErrorReport.CrashInfo crashInfo = new ApplicationErrorReport.CrashInfo(t);
            // While debugEnabled is false, every registration is logged, and only callbacks whose
            // class names start with the WebView chromium package or the gms ads package are kept.
            if (!debugEnabled) {
                Logger.debug(TAG, "register callback:" + componentCallbacks.getClass().getName());
                if (componentCallbacks.getClass().getName().startsWith("com.android.org.chromium.android_webview")) {
                    crashInfos.put(componentCallbacks, crashInfo);

                }
                if (componentCallbacks.getClass().getName().startsWith("com.google.android.gms.ads")) {
                    crashInfos.put(componentCallbacks, crashInfo);

                }
            }
        }

        public void unregister(ComponentCallbacks componentCallbacks) {
            // Entries are removed only while debugEnabled is false, the same condition register()
            // uses.
            if (!debugEnabled) {
                crashInfos.remove(componentCallbacks);
            }
        }
    }


    /**
     * Initializes Weex with the app's image adapter and JS exception adapter, then registers
     * native modules and components under the names that Weex pages use to call them.
     */
    private void initWeex() {
        WeexUtil.init(this);
        WXSDKEngine.addCustomOptions("appName", "WXSample");
        WXSDKEngine.addCustomOptions("appGroup", "WXApp");

        InitConfig.Builder configBuilder = new InitConfig.Builder()
                .setImgAdapter(new ImageAdapter())
                .setJSExceptionAdapter(new JSExceptionAdapter());

        WXSDKEngine.initialize(this, configBuilder.build());

        // All registrations share one try block, so a WXException from any one of them skips those
        // after it and is only printed.
        try {
            WXSDKEngine.registerModule("elrequest", WXRequestModule.class);
            WXSDKEngine.registerModule("eventBus", WXEventBusModule.class);
            WXSDKEngine.registerModule("ellog", WXLoggerModule.class);
            WXSDKEngine.registerModule("toast", WXToastModule.class);
            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("elpage", WXPageLifeCycleModule.class);
            WXSDKEngine.registerModule("elserverconfig", WXELServerConfigModule.class);
            WXSDKEngine.registerModule("eluser", WXELUserModule.class);
            WXSDKEngine.registerModule("elnotice", WXELNoticeModule.class);
            WXSDKEngine.registerModule("elbroadcast", WXBroadcastReceiverModule.class);
            WXSDKEngine.registerModule("umeng", WXUmengModule.class);
            WXSDKEngine.registerModule("elActivityConfig", WXELActivityConfigModule.class);
            WXSDKEngine.registerModule("elInputDialog", WXELInputActivityModule.class);

            WXSDKEngine.registerComponent("gifimage", GifImage4Weex.class);
            WXSDKEngine.registerComponent("userwork", UserWork4Weex.class);


            WXSDKEngine.registerModule("globalEvent", WXGlobalEventModule.class);
            WXSDKEngine.registerModule("elalert", WXELAlertModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android 9.0 及以上关闭隐藏 API 的警告提示
     */
    private void hideHiddenApiWarning() {
        // Below API 28 it returns at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            // Gets the process's ActivityThread through the hidden static currentActivityThread()
            // and sets its private mHiddenApiWarningShown flag to true, so the warning counts as
            // already shown. Any reflection failure is only printed.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
