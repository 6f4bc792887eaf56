package com.obtara.easylive.launcherbadge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class OppoBadgeHelper {

    private static final String BADGE_URI = "content://com.android.badge/badge";
    private static final String ACTION_UNSETTLED_EVENT = "com.oppo.unsettledevent";

    /**
     * 通过 OPPO 桌面的 ContentProvider 设置角标数；旧桌面没有该 Provider 时改发广播。
     * 都不支持时什么也不做。
     */
    public static void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }
        int number = Math.max(count, 0);
        try {
            Bundle extras = new Bundle();
            extras.putInt("app_badge_count", number);
            context.getContentResolver().call(Uri.parse(BADGE_URI), "setAppBadgeCount", null, extras);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 旧版桌面只认广播，键名 pakeageName 是桌面定义的拼写
            Intent intent = new Intent(ACTION_UNSETTLED_EVENT);
            intent.putExtra("pakeageName", context.getPackageName());
            intent.putExtra("number", number);
            intent.putExtra("upgradeNumber", number);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
