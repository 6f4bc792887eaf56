/*
 * Serializable base holding an int code and a message string that response classes extend.
 */
package com.obtara.easylive.model.user;

import java.io.Serializable;

public class BaseCommonResponse implements Serializable {
    public int code;
    public String msg;
}
