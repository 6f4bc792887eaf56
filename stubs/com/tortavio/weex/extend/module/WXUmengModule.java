// Stand-in for com.tortavio.weex.extend.module.WXUmengModule, part of the maker's Weex library that the tree lacks:
// the "umeng" module, which passes a page's statistics events to the analytics SDK.
package com.tortavio.weex.extend.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class WXUmengModule extends WXModule {

    @JSMethod(uiThread = false)
    public void onEvent(String eventId, Map<String, String> params) {
        if (eventId == null || mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            return;
        }
        if (params == null || params.isEmpty()) {
            MobclickAgent.onEvent(mWXSDKInstance.getContext(), eventId);
        } else {
            MobclickAgent.onEvent(mWXSDKInstance.getContext(), eventId, params);
        }
    }
}
