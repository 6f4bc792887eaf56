/*
 * Checked exception that carries an integer error code with its message or cause; the constants
 * below list the defined codes.
 */
package com.obtara.easylive;

public class HXException extends Exception{
    /**
     * 没有异常
     */
    public static final int NO_ERROR = 0;
    /**
     * 未知异常
     */
    public static final int UNKNOWN_ERROR = -1;
    /**
     * 无授权登录
     */
    public static final int LOGIN_FAILED_ERROR = 101;
    /**
     * JSON解析异常
     */
    public static final int JSON_PARSE__ERROR = 102;
    /**
     * 未设置登录回调
     */
    public static final int NOT_SET_LOGIN_CALLBACK_ERROR = 103;
    /**
     * 网络问题
     */
    public static final int NO_NETOWRK_ERROR = 104;

    /**
     * Public and mutable; the constructors store whatever code is passed, without checking it
     * against the constants.
     */
    public int errorCode;

    public HXException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public HXException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }

    public HXException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }
}
