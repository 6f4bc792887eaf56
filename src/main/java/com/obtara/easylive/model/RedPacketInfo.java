/*
 * Serializable record of a sender's name, head photo, id and coin amount.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class RedPacketInfo implements Serializable {

    public String sendname;

    public String headphoto;

    public int coins;

    public String senderid;
}
