/*
 * Describes a microphone message: its type, the user involved, an auto-switch value, and the
 * ranking entry's icon link and text.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class MicInfo implements Serializable {

    private static final String TYPE_CONTROL_MIC = "controlmic"; //接麦

    public String type;
    public SimpleUserInfo userinfo;
    public int autoswitch;
    public String showrankurl; //榜单入口的图标链接
    public String showrankcontent; //榜单入口文字

    public boolean isControlMic(){
        // Calling equals on the constant means a null type returns false instead of throwing.
        return TYPE_CONTROL_MIC.equals(type);
    }
}
