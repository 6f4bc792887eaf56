// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: the answer channel back to a page.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
