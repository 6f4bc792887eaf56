// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: the app's sink for errors raised by page calls.
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXJSExceptionInfo;

public interface IWXJSExceptionAdapter {
    void onJSException(WXJSExceptionInfo exception);
}
