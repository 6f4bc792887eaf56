package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * A result that carries only a code and a message for the user.
 */
public class ErrorModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
