// Stand-in for com.tortavio.weex.extend.module.WXBroadcastReceiverModule, part of the maker's Weex library that the tree
// lacks: the "elbroadcast" module, which sends and receives the app's local broadcasts (e.g. "ANCHOR_LEAVE").
package com.tortavio.weex.extend.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXBroadcastReceiverModule extends WXModule {
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    @JSMethod
    public void sendBroadcast(String action) {
        if (TextUtils.isEmpty(action) || mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            return;
        }
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(new Intent(action));
    }

    @JSMethod
    public void registerReceiver(final String action, final JSCallback callback) {
        if (TextUtils.isEmpty(action) || callback == null || mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Map<String, Object> data = new HashMap<>();
                data.put("action", intent.getAction());
                callback.invoke(data);
            }
        };
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).registerReceiver(receiver, new IntentFilter(action));
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() != null) {
            for (BroadcastReceiver receiver : receivers) {
                LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).unregisterReceiver(receiver);
            }
        }
        receivers.clear();
    }
}
