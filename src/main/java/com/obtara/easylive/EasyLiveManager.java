/*
 * A lazily created singleton that sets up the SDK once and forwards calls from the SDK's screens
 * to handlers that the host app registers through EasyLiveSdk. init stores the app credentials,
 * and whether both are non-empty decides the storage directory name, the request-signing
 * interceptor and whether DebugTools starts. It then installs an RxJava error handler, loads
 * ARouter route tables, subscribes to EventBus, starts the config manager and configures OkGo.
 * Share, authorize and activity-result calls reach their handler on the caller's thread. Session
 * and user calls first change UserSession and then reach their listener later, inside runnables
 * passed to SerializableUtils.post.
 */
package com.obtara.easylive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.songstudio.Songstudio;
import com.huawei.android.hms.agent.HMSAgent;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.utils.OkLogger;
import com.obtara.easylive.api.RetrofitHttpLoggingInterceptor;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.AuthInterceptor;
import com.obtara.easylive.global.DebugTools;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.ActivityConfigs;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.ServerConfig;
import com.obtara.easylive.net.okhttp.LegacySignInterceptor;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.DeviceUtils2;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.logging.Level;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EasyLiveManager {

    /**
     * Handler fields stay null until registered, and every forwarding method checks for null, so a
     * missing handler means a silent no-op.
     */
    ShareHandler shareHandler;

    AuthHandler authHandler;

    UserSessionHandler userHandler;

    SessionListener sessionListener;

    ActivityResultHandler activityResultHandler;

    private String appId;
    private String appSecret;

    /**
     * Static and set before any setup work runs, so a second init call returns at once, even with
     * different credentials or after an earlier call failed partway.
     */
    private static boolean initialized;

    private static EasyLiveManager instance;

    /**
     * Locks the class object so that concurrent first calls still create only one instance.
     */
    public static EasyLiveManager getInstance() {
        synchronized (EasyLiveManager.class) {
            if (instance == null) {
                instance = new EasyLiveManager();
            }
            return instance;
        }
    }

    /**
     * The context must be an Application, because of the cast below; EasyLiveSdk.init meets this
     * by passing getApplicationContext().
     */
    void init(final Context context, String appId, String appSecret) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.appId = appId;
        this.appSecret = appSecret;

        if (hasAppCredentials()) {
            StorageUtils.unionDirName = ".easylivesdk";
        }

        // Any error that RxJava cannot deliver to a subscriber is logged and handed to the current
        // thread's uncaught-exception handler, so it surfaces as an uncaught exception instead of
        // being dropped.
        RxJavaPlugins.setErrorHandler(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) throws Exception {
                Log.e("AndroidRuntime", "FATAL EXCEPTION from Rx", throwable);
                Thread uncaughtExceptionThread = Thread.currentThread();
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler = uncaughtExceptionThread
                        .getUncaughtExceptionHandler();
                uncaughtExceptionHandler.uncaughtException(uncaughtExceptionThread, throwable);
            }
        });

        // Throws ClassCastException when the context is not an Application.
        Application app = (Application) context;
        // ARouter finds its route tables by scanning the APK's dex files, or by the calls that its
        // build plugin puts into LogisticsCenter; without a dex to scan, the same calls are made here.
        try {
            java.lang.reflect.Method register = com.alibaba.android.arouter.core.LogisticsCenter.class
                    .getDeclaredMethod("register", String.class);
            // Lets the reflective call pass Java access checks on a method that is not public.
            register.setAccessible(true);
            for (String table : new String[]{"ARouter$$Root$$arouterapi", "ARouter$$Providers$$arouterapi", "ARouter$$Root$$app"}) {
                // Each table name is prefixed with the routes package; the null receiver makes
                // this a static call.
                register.invoke(null, "com.alibaba.android.arouter.routes." + table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.alibaba.android.arouter.launcher.ARouter.init(app);
        AppContextHolder.init(context, hasAppCredentials());
        // Makes onMessageEventMainThread receive MessageEvents; nothing here unregisters this
        // singleton.
        EventBus.getDefault().register(this);
        Songstudio.getInstance();

        GlobalConfigManager.getInstance().initDefaults(new GlobalConfigManager.ConfigListener() {
            @Override
            public void onServerConfigChanged(ServerConfig serverConfig) {
                // Reads the current server config from the manager rather than the parameter;
                // debug logging is on if recording is requested or the app is debuggable.
                Logger.setDebug(GlobalConfigManager.getInstance().getServerConfig().isRecordAndroidDebugFile() || AppUtils
                        .isAppDebug());
            }

            @Override
            public void onActivityConfigsChanged(ActivityConfigs activityConfigs) {
                Log.d("kal", "serverConfig:" + activityConfigs);
            }
        });

        initNetwork(app);

        if (hasAppCredentials()) {
            DebugTools.getInstance().init(context);
        }
        if (DeviceUtils2.isHuawei()) {
            HMSAgent.init(app);
        }
    }

    /**
     * No thread mode is given, so EventBus's default POSTING mode runs this on the poster's
     * thread, whatever the method name suggests. An event whose obj is null throws at toString().
     */
    @Subscribe
    public void onMessageEventMainThread(MessageEvent messageEvent) {
        if ("com.obtara.easylive.InvalidToken".equals(messageEvent.getEvent())) {
            onInvalidToken(messageEvent.getObj().toString());
        }
    }

    void setShareHandler(ShareHandler shareHandler) {
        this.shareHandler = shareHandler;
    }

    void setAuthHandler(AuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    void setActivityResultHandler(ActivityResultHandler activityResultHandler) {
        this.activityResultHandler = activityResultHandler;
    }

    void setUserSessionHandler(UserSessionHandler userHandler) {
        this.userHandler = userHandler;
    }

    /**
     * With no share handler set, the callback is never called.
     */
    public void share(Activity activity, Bundle bundle, ResultCallback<HXShareType> callback) {
        if (shareHandler != null) {
            shareHandler.share(activity, bundle, callback);
        }
    }

    public void shareToChannel(Activity activity, HXShareType shareType, Bundle bundle, ResultCallback<HXShareType> callback) {
        if (shareHandler != null) {
            shareHandler.shareToChannel(activity, shareType, bundle, callback);
        }
    }

    /**
     * Returns false, without calling the callback, when no auth handler is registered, so the
     * caller can handle that case itself.
     */
    public boolean authorize(Activity activity, String platformName, ResultCallback<Object> callback) {
        if (authHandler != null) {
            authHandler.authorize(activity, platformName, callback);
            return true;
        } else {
            return false;
        }
    }

    public void onActivityResult(Activity activity, Bundle data) {
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(activity, data);
        }
    }

    /**
     * Does nothing when no user is logged in. Otherwise the local session is cleared first. Then
     * the listener runs through SerializableUtils.post, or a toast with the token is shown when
     * no listener is set.
     */
    public void onInvalidToken(final String token) {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        //cleanUserInfo
        UserSession.logout();
        // The listener is read when the runnable runs, not when it is posted, so a listener
        // registered in between still gets the call.
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) {
                    sessionListener.onInvalidToken();
                } else {
                    ToastUtil.showLongToast("Invalid Token " + token);
                }
            }
        });
    }

    /**
     * Same order as onInvalidToken: nothing happens when no one is logged in, logout happens
     * first, then the listener. Unlike onInvalidToken, nothing is shown when no listener is set.
     */
    public void notifySessionUpdate(final String userId, final String token, final String error) {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        //cleanUserInfo
        UserSession.logout();
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) {
                    sessionListener.onSessionUpdate(userId, token, error);
                }
            }
        });
    }

    public void requestUser(final Activity activity, final ResultCallback<Object> callback) {
        // a guest asks for a user (the viewers post the request only then); a signed-in user is cleared first
        if (UserSession.isLoggedIn()) {
            //cleanUserInfo
            UserSession.logout();
        }
        // Posted even when no user handler is set; the runnable then does nothing, and the
        // callback is never answered.
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (userHandler != null) {
                    userHandler.requestUser(activity, callback);
                }
            }
        });
    }

    public void setUserInfo(final BaseUserInfo userInfo) {
        // The session is updated at once; the handler learns of the login only when the posted
        // runnable runs.
        UserSession.login(userInfo);
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (userHandler != null) {
                    userHandler.onLogin(userInfo.getUserId(), userInfo.getToken());
                }
            }
        });
    }

    /**
     * Leaves UserSession unchanged and only forwards the code and message.
     */
    public void notifyError(final int errorCode, final String errorMessage) {
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                if (userHandler != null) {
                    userHandler.onUserError(errorCode, errorMessage);
                }
            }
        });
    }

    public boolean hasAppCredentials() {
        // Before init, both fields are null, so this returns false; TextUtils.isEmpty treats null
        // and "" alike.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret);
    }

    private void initNetwork(Application app) {
        try {
            com.lzy.okgo.OkGo.init(app);
            // Connect, read and write each time out after 30,000 ms (30 s). A failed request falls
            // back to cached data, and failed requests are retried twice.
            com.lzy.okgo.OkGo.getInstance().setConnectTimeout(30_000L).setReadTimeOut(30_000L)
                    .setWriteTimeOut(30_000L)
                    .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                    .setRetryCount(2)
                    .setCookieStore(new com.lzy.okgo.cookie.store.PersistentCookieStore());
            // Both credentials non-empty: AuthInterceptor signs requests with them. Otherwise
            // LegacySignInterceptor is used, which takes no credentials.
            if (hasAppCredentials()) {
                com.lzy.okgo.OkGo.getInstance().addInterceptor(new AuthInterceptor(appId, appSecret));
            } else {
                com.lzy.okgo.OkGo.getInstance().addInterceptor(new LegacySignInterceptor());
            }
            RetrofitHttpLoggingInterceptor loggingInterceptor = new RetrofitHttpLoggingInterceptor("OkGo");
            // Request and response bodies are logged only in debuggable builds; otherwise the
            // logging interceptor prints nothing.
            loggingInterceptor.setPrintLevel((AppUtils.isAppDebug()) ? RetrofitHttpLoggingInterceptor.Level.BODY : RetrofitHttpLoggingInterceptor.Level.NONE);
            loggingInterceptor.setColorLevel(Level.INFO);
            com.lzy.okgo.OkGo.getInstance().getOkHttpClientBuilder().addInterceptor(loggingInterceptor);

            OkLogger.debug(AppUtils.isAppDebug());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
