/*
 * Serializable reply carrying a public int code and a message text.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class SendGiftResult implements Serializable {

    public int code;

    public String msg;
}
