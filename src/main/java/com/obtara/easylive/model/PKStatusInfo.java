/*
 * Holds a PK status reply: a code, a message, and a PkStartMsg payload from
 * WebSocketMessageController.
 */
package com.obtara.easylive.model;

import com.obtara.easylive.live.controller.WebSocketMessageController;

import java.io.Serializable;

public class PKStatusInfo implements Serializable {
    public int code;
    public String msg;
    public WebSocketMessageController.PkStartMsg data;
}
