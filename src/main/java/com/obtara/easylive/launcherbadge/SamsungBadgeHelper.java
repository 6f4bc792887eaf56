package com.obtara.easylive.launcherbadge;

import android.content.Context;
import android.content.Intent;

public class SamsungBadgeHelper {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * 通过三星桌面的广播设置角标数。桌面不支持时广播无人接收，什么也不发生。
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
            Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
            intent.putExtra("badge_count", Math.max(count, 0));
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClass);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
