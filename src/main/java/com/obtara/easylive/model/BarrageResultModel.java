/*
 * Result model that adds a status code, a message string and a second status value to the fields
 * inherited from ErrorModel; all three are plain fields with getters and setters, defaulting to 0
 * or null when unset.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class BarrageResultModel extends ErrorModel implements Serializable{
    private int status;
    private String altertmsg;
    private int worldboardcaststatus;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAltertmsg() {
        return altertmsg;
    }

    public void setAltertmsg(String altertmsg) {
        this.altertmsg = altertmsg;
    }

    public int getWorldboardcaststatus() {
        return worldboardcaststatus;
    }

    public void setWorldboardcaststatus(int worldboardcaststatus) {
        this.worldboardcaststatus = worldboardcaststatus;
    }
}
