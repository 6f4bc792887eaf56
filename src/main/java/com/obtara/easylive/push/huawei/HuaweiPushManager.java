/*
 * Manages the Huawei Mobile Services connection used for push tokens, as a lazily created
 * process-wide singleton that extends the shared PushManager. connect() or deleteToken() records a
 * pending action and starts the API client. onConnected() later replays that action against the
 * activity that is currently resumed, which is tracked through application lifecycle callbacks. A
 * failure either opens Huawei's resolution UI, whose outcome comes back through
 * handleResolveResult(), or triggers a bounded reconnect. Push payloads arriving in
 * HuaWeiPushReceiver are forwarded to the base class through deliverMessage().
 */
package com.obtara.easylive.push.huawei;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushException;
import com.huawei.hms.support.api.push.TokenResult;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.LiveApplication;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.utils.DeviceUtils;

import java.lang.reflect.Method;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HuaweiPushManager extends PushManager implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    /**
     * Holds the single instance. The anonymous subclass routes create() through newInstance(), so
     * the private constructor runs inside this class on the first getValidTokens() call.
     */
    private static LazySingleton<HuaweiPushManager> instance = new LazySingleton<HuaweiPushManager>() {
        @Override
        protected HuaweiPushManager create() {
            return newInstance();
        }

        protected HuaweiPushManager newInstance() {
            return new HuaweiPushManager();
        }
    };
    /**
     * Counts reconnects after non-resolvable connection failures. It is only ever incremented, so
     * that path retries at most twice over the instance's lifetime.
     */
    private int connectRetries;
    private HuaweiApiClient apiClient;
    private final int ACTION_RECONNECT = 2;
    private final int ACTION_GET_TOKEN = 0;
    private final int ACTION_DELETE_TOKEN = 1;

    /**
     * Tells onConnected() what to do next: ACTION_GET_TOKEN requests a token and
     * ACTION_DELETE_TOKEN deletes pendingToken. connect() and deleteToken() are the only writers,
     * and the value stays set after the action runs.
     */
    private int pendingAction = ACTION_GET_TOKEN;
    private String pendingToken;
    /**
     * Foreground activity needed by the connect, resolveError and checkUpdate calls. It is set on
     * resume and cleared on pause, so callbacks arriving while no activity is resumed do nothing.
     */
    private Activity currentActivity;

    private HuaweiPushManager() {
        // Passes the preference keys and the channel tag to the base PushManager.
        super("sp_key_token_huawei", "sp_key_token_huawei_sync", "hwid");
        Context context = LiveApplication.getInstance().getApplicationContext();

        HuaweiIdSignInOptions signInOptions = new HuaweiIdSignInOptions.Builder(
                HuaweiIdSignInOptions.DEFAULT_SIGN_IN).build();
        // One client serves push, pay and Huawei ID sign-in, and this object receives its
        // connection and failure callbacks. connect() must still be called before any API use.
        this.apiClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addApi(HuaweiPay.PAY_API)
                .addApi(HuaweiId.SIGN_IN_API, signInOptions)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();


        // Registered once per process, because the singleton runs the constructor only once.
        LiveApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                currentActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Returns the lazily created singleton; getInstance() is an alias for it.
     */
    public static HuaweiPushManager getValidTokens() {
        return HuaweiPushManager.instance.get();
    }

    public static HuaweiPushManager getInstance() {
        return getValidTokens();
    }

    /**
     * Huawei push is used only on a Huawei channel build running on EMUI (see buildTokenMap).
     */
    public static boolean isAvailable() {
        return buildTokenMap();
    }

    /**
     * Reads a system property through reflection on the hidden
     * android.os.SystemProperties.get(key, default). Any reflection or invocation error is printed
     * and defaultValue is returned, so callers cannot tell a missing property from a failure.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            // get is static, so the receiver argument passed to invoke is ignored.
            String value = (String) (method.invoke(spClz, key, defaultValue));
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * True only when the build's channel name contains "huawei" (case-sensitive) or "华为" and the
     * device reports a non-empty ro.build.version.emui. For example, channel "huawei" on a device
     * without that property reads "" and yields false.
     */
    public static boolean buildTokenMap() {
        String model = DeviceUtils.getChannelName(LiveApplication.getInstance().getApplicationContext());
        if (model.contains("huawei") || model.contains("华为")) {
            String emuiVersion = getSystemProperty("ro.build.version.emui", "");
            if (!TextUtils.isEmpty(emuiVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the pending action to token fetching before connecting, so an earlier delete request
     * is not replayed by onConnected().
     */
    public void connect(Activity activity) {
        Logger.log("HuaweiPush", "  onConnect");
        this.pendingAction = ACTION_GET_TOKEN;
        this.apiClient.connect(activity);
    }

    /**
     * Only disconnects the API client. It is also called after a successful token deletion.
     */
    public void clearTokensIfUserChanged() {
        Logger.log("HuaweiPush", "  disconnect");
        this.apiClient.disconnect();
    }

    /**
     * isDestroyed() exists only from API 17, so on older devices only the null and isFinishing()
     * checks apply.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || !activity.isDestroyed());
    }

    @Override
    public void onConnected() {
        logStep("onConnected");
        Logger.log("HuaweiPush", "HuaweiApiClient 连接成功");

        // Uses whichever activity is resumed now, not the one passed to connect(). If no live
        // activity is resumed, the pending action is not run on this connection.
        if (pendingAction == ACTION_GET_TOKEN) {
            final Activity activity = this.currentActivity;
            if (isActivityAlive(activity)) {
                requestToken(activity);

                // The update check result is only logged.
                HMSAgent.checkUpdate(activity, new CheckUpdateHandler() {
                    @Override
                    public void onResult(int rstCode) {
                        Logger.log("HuaweiPush", "check app update rst:" + rstCode);
                    }
                });
            }
        } else if (pendingAction == ACTION_DELETE_TOKEN) {
            final Activity activity = this.currentActivity;
            if (isActivityAlive(activity)) {
                deleteToken(pendingToken, activity);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int errorCode) {
        logStep("onConnectionSuspended");
        Logger.log("HuaweiPush", "HuaweiApiClient 连接断开");

        // A suspended connection is re-established here only while a live activity is in the
        // foreground.
        final Activity activity = this.currentActivity;
        if (isActivityAlive(activity)) {
            reconnect(activity);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        logStep("onConnectionFailed");
        Logger.log("HuaweiPush",
                "HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());


        // A resolvable error opens Huawei's resolution UI with request code 1000, which
        // handleResolveResult() checks for. resolveError is posted to the main thread because, as
        // logStep records, these callbacks can run off it.
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
            final Activity activity = this.currentActivity;
            if (isActivityAlive(activity)) {
                final int errorCode = connectionResult.getErrorCode();
                AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {
                    @Override
                    public void run() {
                        HuaweiApiAvailability.getInstance().resolveError(activity, errorCode, 1000);
                    }
                });
            }
        } else {
            // For a non-resolvable error, a reconnect is tried when connectRetries is 0 or 1. At 2
            // the failure is left as is.
            if (connectRetries < 2) {
                connectRetries++;
                final Activity activity = this.currentActivity;
                if (isActivityAlive(activity)) {
                    reconnect(activity);
                }
            }
        }
    }


    private void reconnect(Activity activity) {
        Logger.log("HuaweiPush", "HuaweiApiClient 重新链接");
        this.apiClient.connect(activity);
    }

    /**
     * If the client is not connected, this starts a connection and returns. onConnected() then
     * calls back here, because pendingAction is still ACTION_GET_TOKEN.
     */
    private void requestToken(Activity activity) {
        logStep("getTokenAsyn");
        if (!this.apiClient.isConnected()) {
            Logger.log("HuaweiPush", "获取token失败，原因：HuaweiApiClient未连接");
            this.apiClient.connect(activity);
            return;
        }
        Logger.log("HuaweiPush", "异步接口获取push token");
        // The callback only logs. The token itself is taken from
        // HuaWeiPushReceiver.onToken(Context, String), which calls updateToken().
        HuaweiPush.HuaweiPushApi.getToken(this.apiClient).setResultCallback(new TokenResultCallback());
    }

    /**
     * Records the token and the action before checking the connection. If a connection has to be
     * opened, onConnected() repeats this call with the same token.
     */
    public void deleteToken(@Nullable final String token, Activity activity) {
        logStep("deleteToken");
        this.pendingAction = ACTION_DELETE_TOKEN;
        this.pendingToken = token;
        if (!this.apiClient.isConnected()) {
            Logger.log("HuaweiPush", "注销token失败，原因：HuaweiApiClient未连接");

            // A null or empty token never opens a connection and never deletes anything.
            if (!TextUtils.isEmpty(token)) {
                this.apiClient.connect(activity);
            }
            return;
        }

        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The deletion call is made directly and can throw PushException, so it runs on the
        // computation scheduler. The client is disconnected only after the call returns without
        // throwing.
        Schedulers.computation().createWorker().schedule(new Runnable() {
            @Override
            public void run() {
                Logger.log("HuaweiPush", "删除Token：" + token);
                try {
                    HuaweiPush.HuaweiPushApi.deleteToken(HuaweiPushManager.this.apiClient, token);
                    HuaweiPushManager.this.clearTokensIfUserChanged();
                } catch (PushException e) {
                    Logger.log("HuaweiPush", "删除Token失败:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Meant to be called from the activity's onActivityResult. Only request code 1000, the one
     * used by onConnectionFailed(), is handled.
     */
    public void handleResolveResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                int result = data.getIntExtra("intent.extra.RESULT", 0);
                // Only a result of 0 leads to a reconnect, and only when the client is neither
                // connecting nor connected, which avoids a second concurrent connect. Codes 13, 8
                // and any others are just logged.
                if (result == 0) {
                    Logger.log("HuaweiPush", "错误成功解决");

                    if (!this.apiClient.isConnecting() && !this.apiClient.isConnected()) {
                        this.apiClient.connect(activity);
                    }
                } else if (result == 13) {
                    Logger.log("HuaweiPush", "解决错误过程被用户取消");

                } else if (result == 8) {
                    Logger.log("HuaweiPush", "发生内部错误，重试可以解决");
                } else {
                    Logger.log("HuaweiPush", "未知返回码");
                }
            } else {
                Logger.log("HuaweiPush", "调用解决方案发生错误");
            }
        }
    }

    public HuaweiApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Logs whether the named step is running on the main thread by comparing the main looper with
     * the current thread's looper.
     */
    private void logStep(@NonNull String stepName) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.log("HuaweiPush", stepName + " invoke in MainThread");
        } else {

            Logger.log("HuaweiPush", stepName + " invoke in otherThread");
        }
    }

    /**
     * Entry point for HuaWeiPushReceiver. It passes the decoded payload and the channel tag to the
     * base class's handleMessage().
     */
    public void deliverMessage(Context context, String data, String channel) {
        super.handleMessage(context, data, channel);
    }

    /**
     * Static, so it holds no reference to the manager.
     */
    private static class TokenResultCallback implements ResultCallback {
        private TokenResultCallback() {
        }

        @Override
        public void onResult(Object result) {
            this.logTokenResult((TokenResult) result);
        }

        public void logTokenResult(TokenResult rst) {
            Logger.log("HuaweiPush", "异步接口获取push token 成功，等待广播");
        }
    }
}
