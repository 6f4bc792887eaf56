/*
 * Minimal response holding only a status code and a message.
 */
package com.obtara.easylive.model.mc;

import java.io.Serializable;

public class MCBaseResult implements Serializable {
    public int code;
    public String msg;
}
