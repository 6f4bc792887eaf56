// Stand-in for com.tortavio.weex.extend.module.WXPageLifeCycleModule, part of the maker's Weex library that the tree
// lacks: the "elpage" module, through which a page closes its screen.
package com.tortavio.weex.extend.module;

import android.app.Activity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXPageLifeCycleModule extends WXModule {

    @JSMethod
    public void close() {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            ((Activity) mWXSDKInstance.getContext()).finish();
        }
    }
}
