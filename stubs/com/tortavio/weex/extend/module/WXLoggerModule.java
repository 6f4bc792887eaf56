// Stand-in for com.tortavio.weex.extend.module.WXLoggerModule, part of the maker's Weex library that the tree lacks:
// the "ellog" module, which writes a page's messages to the log.
package com.tortavio.weex.extend.module;

import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WXLoggerModule extends WXModule {

    @JSMethod(uiThread = false)
    public void log(String tag, String message) {
        Log.d(tag == null ? "weex" : tag, String.valueOf(message));
    }
}
