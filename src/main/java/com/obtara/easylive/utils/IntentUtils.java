/*
 * Handles an activity's launch intent: it opens the login screen when no user session exists, then
 * routes any ACTION_VIEW data URL through SchemeRouter and logs a stats event.
 */
package com.obtara.easylive.utils;

import android.app.Activity;
import android.content.Intent;

import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.pages.register.activitys.LoginActivity;

public class IntentUtils {

    /**
     * 检测协议启动
     */
    public static void handleLaunchIntent(Activity activity) {
        // Does not return after launching login, so a scheme URL is still routed.
        if (!UserSession.isLoggedIn()) {
            // 未登录，前往登录页
            LoginActivity.launch(activity);
        }
        Intent intent = activity.getIntent();
        if (null == intent) return;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            //处理协议
            String url = intent.getDataString();
            if (CommonUtil.isNotEmpty(url)) {
                StatsUtils.onEvent(activity, "跳转_协议启动");
                SchemeRouter.handleUri(activity, url);
                intent.setData(null);
            }
        }
    }
}
