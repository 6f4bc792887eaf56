/*
 * Response wrapper holding a status code, a message and channel settings.
 */
package com.obtara.easylive.model.mc;

import java.io.Serializable;

public class ChannelInfoResult implements Serializable {
    public ChannelInfo param;
    public int code;
    public String msg;
}
