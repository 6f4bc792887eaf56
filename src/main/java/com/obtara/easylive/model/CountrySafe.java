/*
 * Serializable set of five integer switches, each stored as a plain field with a getter and
 * setter. Values pass through unchanged and default to 0 when unset, so a caller cannot tell an
 * absent switch from an explicit 0. The class gives no value any meaning of its own; callers
 * interpret each switch.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * 说明：国家安全验证控制
 */

public class CountrySafe implements Serializable {

    private static final long serialVersionUID = 1L;

    private int startlivezmxybind;
    private int startliveneedgps;
    private int startliveneedphone;
    private int userinfozmxybind;
    private int selfcert;

    public int getStartliveneedgps() {
        return startliveneedgps;
    }

    public void setStartliveneedgps(int startliveneedgps) {
        this.startliveneedgps = startliveneedgps;
    }

    public int getStartliveneedphone() {
        return startliveneedphone;
    }

    public void setStartliveneedphone(int startliveneedphone) {
        this.startliveneedphone = startliveneedphone;
    }

    public int getStartlivezmxybind() {
        return startlivezmxybind;
    }

    public void setStartlivezmxybind(int startlivezmxybind) {
        this.startlivezmxybind = startlivezmxybind;
    }

    public int getUserinfozmxybind() {
        return userinfozmxybind;
    }

    public void setUserinfozmxybind(int userinfozmxybind) {
        this.userinfozmxybind = userinfozmxybind;
    }

    public int getSelfcert() {
        return selfcert;
    }

    public void setSelfcert(int selfcert) {
        this.selfcert = selfcert;
    }
}
