package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * Answer to a phone code request or check. stat "register" means the phone has no account yet
 * (the same rule as TempUser). code "1" with userdata means a partner account already exists for
 * the phone; its data pre-fills the registration. forbidden is set for a banned phone.
 */
public class RegisterCode implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String msg;
    private String token;
    private String phone;
    private String stat;
    private TortavioUserInfo userdata;
    private Forbidden forbidden;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isRegister() {
        return "register".equals(stat);
    }

    public TortavioUserInfo getUserdata() {
        return userdata;
    }

    public Forbidden getForbidden() {
        return forbidden;
    }
}
