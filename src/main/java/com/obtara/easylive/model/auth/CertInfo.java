package com.obtara.easylive.model.auth;

import java.io.Serializable;

/**
 * The user's real-name certification. status is the review state; iscanlive 1 means the user may
 * go live or join a mic. code and msg answer a submit (0 done, -1 refused with msg).
 */
public class CertInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String msg;
    private String name;
    private String phone;
    private String certno;
    private int status;
    private int iscanlive;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCertno() {
        return certno;
    }

    public int getStatus() {
        return status;
    }

    public int getIscanlive() {
        return iscanlive;
    }
}
