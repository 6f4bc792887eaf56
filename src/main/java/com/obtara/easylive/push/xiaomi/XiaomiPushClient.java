/*
 * A singleton client that registers MiPush from the app's main process and routes the SDK's log
 * output into the app logger. MiPushReceiver reaches it through getValidTokens to store the token
 * and to forward pass-through URIs to the base handleMessage with the label xiaomi.
 */
package com.obtara.easylive.push.xiaomi;

import android.app.ActivityManager;
import android.content.Context;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.push.PushVendorType;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class XiaomiPushClient extends PushManager {

    private static final String TAG = "a";
    private static final XiaomiPushClient INSTANCE = new XiaomiPushClient();

    /**
     * Returns the shared instance without any token lookup or check.
     */
    public static XiaomiPushClient getValidTokens() {
        return INSTANCE;
    }

    private XiaomiPushClient() {
        super("sp_key_token_xiaomi", "sp_key_token_xiaomi_sync", "xmid");
        // Sets the vendor type field inherited from PushManager for this client.
        vendorType = PushVendorType.XIAOMI;
    }

    public void init(final Context context) {

        // MiPush is registered only from the main process
        if (isMainProcess(context)) {
            String APP_ID = "YOUR_XIAOMI_APP_ID";
            String APP_KEY = "YOUR_XIAOMI_APP_KEY";
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }

        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String s) {

            }

            @Override
            public void log(String s, Throwable throwable) {
                Logger.debug(TAG, s + "  Throwable:" + throwable.getMessage());
            }

            @Override
            public void log(String s) {
                Logger.debug(TAG, s);
            }
        };
        // The logger is installed in every process that calls init, not only the main one.
        com.xiaomi.mipush.sdk.Logger.setLogger(context, newLogger);
    }

    private static boolean isMainProcess(Context context) {

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // A null ActivityManager or a null process list counts as not the main process, so
        // registration is skipped.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am != null ? am.getRunningAppProcesses() : null;
        if (processInfos == null) {
            return false;
        }
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Matches the current pid against a process whose name equals the package name, which
            // Android uses as the default name of the main process.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void createChannel(Context context, String uri) {
        handleMessage(context, uri, "xiaomi");
    }
}
