// Stand-in for com.tortavio.weex.extend.module.WXEventBusModule, part of the maker's Weex library that the tree lacks:
// the "eventBus" module, which posts a page's event to the app's EventBus as a MessageEvent (e.g. "ELWXFollowUser").
package com.tortavio.weex.extend.module;

import com.obtara.easylive.model.MessageEvent;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WXEventBusModule extends WXModule {

    @JSMethod
    public void post(String event, Map<String, Object> params) {
        if (event == null) {
            return;
        }
        EventBus.getDefault().post(new MessageEvent(event, params == null ? new HashMap<String, Object>() : params));
    }
}
