package com.obtara.easylive.weex.activity;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Fires an app event to every live Weex page; a page receives it through the "globalEvent"
 * module listener it registered for that event name.
 */
public class EventTracker {

    public static void fireEvent(String eventName, Map<String, Object> params) {
        if (eventName == null) {
            return;
        }
        Map<String, Object> data = params == null ? new HashMap<String, Object>() : params;
        for (WXSDKInstance instance : WXSDKManager.getInstance().getAllInstances()) {
            if (!instance.isDestroyed()) {
                instance.fireGlobalEventCallback(eventName, data);
            }
        }
    }
}
