package com.obtara.easylive.launcherbadge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class HuaweiBadgeHelper {

    private static final String BADGE_URI = "content://com.huawei.android.launcher.settings/badge/";

    /**
     * 通过华为桌面的 ContentProvider 设置角标数。桌面不支持时什么也不做。
     */
    public static void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }
        try {
            String launcherClass = getLauncherClassName(context);
            if (launcherClass == null) {
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launcherClass);
            extra.putInt("badgenumber", Math.max(count, 0));
            context.getContentResolver().call(Uri.parse(BADGE_URI), "change_badge", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The app's launcher activity, which the launchers' badge calls name; null without one. */
    static String getLauncherClassName(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = intent != null ? intent.getComponent() : null;
        return component != null ? component.getClassName() : null;
    }
}
