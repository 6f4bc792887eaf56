/*
 * Holds a uid, a token string and an absolute expiry in milliseconds, where 0 means the token
 * never expires.
 */
package com.obtara.easylive.social.sharing;

import android.text.TextUtils;

import com.obtara.easylive.utils.ParseUtils;

public class AuthToken {
    private String uid = "";
    private String token = "";
    private long expiresAt = 0;

    public AuthToken() {
    }

    public AuthToken(String uid, String token, String expiresIn) {
        this.uid = uid;
        this.token = token;
        setExpiresIn(expiresIn);
    }

    /**
     * Valid when the token is non-empty and either no expiry was set or the current time is still
     * before it.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(token) &&
                (expiresAt == 0 || System.currentTimeMillis() < expiresAt);
    }

    /**
     * Turns a lifetime in seconds into an absolute time: "7200" becomes now plus 7200000 ms. A
     * null value or "0" leaves any earlier expiry unchanged.
     */
    public void setExpiresIn(String expiresIn) {
        if (expiresIn != null && !expiresIn.equals("0")) {
            expiresAt = System.currentTimeMillis() + ParseUtils.parseLong(expiresIn) * 1000L;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
