/*
 * Pairs an anchor's PK user info with a knight's. anchorinfo starts null, while knightinfo starts
 * as an empty PKUserInfo.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class PKRankInfo implements Serializable {
    private PKUserInfo anchorinfo;
    /**
     * Starting with an empty object means readers get a non-null value until it is replaced.
     */
    private PKUserInfo knightinfo = new PKUserInfo();

    public PKUserInfo getAnchorinfo() {
        return anchorinfo;
    }

    public void setAnchorinfo(PKUserInfo anchorinfo) {
        this.anchorinfo = anchorinfo;
    }

    public PKUserInfo getKnightinfo() {
        return knightinfo;
    }

    public void setKnightinfo(PKUserInfo knightinfo) {
        this.knightinfo = knightinfo;
    }
}
