// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: the quality an image component asks for.
package com.taobao.weex.dom;

public enum WXImageQuality {
    LOW, NORMAL, HIGH, ORIGINAL, AUTO
}
