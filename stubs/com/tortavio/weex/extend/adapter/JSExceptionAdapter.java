// Stand-in for com.tortavio.weex.extend.adapter.JSExceptionAdapter, part of the maker's Weex library that the tree lacks:
// logs page errors and passes them to the analytics error report.
package com.tortavio.weex.extend.adapter;

import android.util.Log;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.umeng.analytics.MobclickAgent;

public class JSExceptionAdapter implements IWXJSExceptionAdapter {

    @Override
    public void onJSException(WXJSExceptionInfo exception) {
        if (exception == null) {
            return;
        }
        Log.e("JSExceptionAdapter", exception.toString());
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(exception.getInstanceId());
        if (instance != null && instance.getContext() != null) {
            MobclickAgent.reportError(instance.getContext(), exception.toString());
        }
    }
}
