package com.obtara.easylive.net.okhttp;

/**
 * A reply whose errorcode is not "ok". The message is that errorcode (e.g. ACCESS_TOKEN_INVALID).
 */
public class ActionException extends Exception {
    private final int code;
    private final String msg;

    public ActionException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
