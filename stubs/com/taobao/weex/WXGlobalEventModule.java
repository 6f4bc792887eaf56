// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: the "globalEvent" module through which a page
// listens for events the app fires with WXSDKInstance.fireGlobalEventCallback.
package com.taobao.weex;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXGlobalEventModule extends WXModule {

    @JSMethod
    public void addEventListener(String eventName, JSCallback callback) {
        if (mWXSDKInstance != null) {
            mWXSDKInstance.addGlobalEventListener(eventName, callback);
        }
    }

    @JSMethod
    public void removeEventListener(String eventName) {
        if (mWXSDKInstance != null) {
            mWXSDKInstance.removeGlobalEventListener(eventName);
        }
    }
}
