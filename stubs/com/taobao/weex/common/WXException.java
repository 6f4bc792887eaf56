// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: the error a registration throws.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
