// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: how a page is laid out.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE
}
