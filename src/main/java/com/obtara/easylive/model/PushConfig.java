/*
 * Serializable holder for three push settings, each stored as a String rather than a boolean or
 * int, so any interpretation of their values happens in calling code. The getters and setters pass
 * values through unchanged, and unset fields stay null.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class PushConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String acceptpush;

    private String pushmethod;

    private String ispushnight;

    public String getAcceptpush() {
        return acceptpush;
    }

    public void setAcceptpush(String acceptpush) {
        this.acceptpush = acceptpush;
    }

    public String getPushmethod() {
        return pushmethod;
    }

    public void setPushmethod(String pushmethod) {
        this.pushmethod = pushmethod;
    }

    public String getIspushnight() {
        return ispushnight;
    }

    public void setIspushnight(String ispushnight) {
        this.ispushnight = ispushnight;
    }

}
