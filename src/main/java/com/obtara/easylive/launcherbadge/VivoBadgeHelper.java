package com.obtara.easylive.launcherbadge;

import android.content.Context;
import android.content.Intent;

public class VivoBadgeHelper {

    private static final String ACTION_CHANGE_NUM = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";

    /**
     * 通过 vivo 桌面的广播设置角标数。桌面不支持时广播无人接收，什么也不发生。
     */
    public static void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }
        try {
            String launcherClass = HuaweiBadgeHelper.getLauncherClassName(context);
            if (launcherClass == null) {
                return;
            }
            Intent intent = new Intent(ACTION_CHANGE_NUM);
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", launcherClass);
            intent.putExtra("notificationNum", Math.max(count, 0));
            // 新版桌面要求能送达处于停止状态的包
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
