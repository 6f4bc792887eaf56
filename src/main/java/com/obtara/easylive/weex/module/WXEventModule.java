/*
 * Lets Weex script open an in-app route through openURL, which runs on the UI thread and hands the
 * URL to SchemeRouter together with an activity to start from.
 */
package com.obtara.easylive.weex.module;

import android.app.Activity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.ToastUtil;

public class WXEventModule extends WXModule {
    static private final boolean interceptEvent = false; // 是否拦截事件消费

    @JSMethod(uiThread = true)
    public void openURL(String url) {
        // The activity is picked in this order: the instance context, then the UI context, then
        // the resumed activity from ActivityTracker. If none is available, a short error toast is
        // shown instead.
        if (mWXSDKInstance.getContext() != null && mWXSDKInstance.getContext() instanceof Activity) {
            SchemeRouter.handleUri((Activity) mWXSDKInstance.getContext(), url);
        } else {
            if (mWXSDKInstance.getUIContext() != null && mWXSDKInstance.getUIContext() instanceof Activity) {
                SchemeRouter.handleUri((Activity) mWXSDKInstance.getUIContext(), url);
            } else if (ActivityTracker.getResumedActivity() != null) {
                SchemeRouter.handleUri(ActivityTracker.getResumedActivity(), url);
            } else {
                ToastUtil.showShortToast("错误1001， 请稍后重试");
            }
        }
    }
}
