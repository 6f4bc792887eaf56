// Stand-in for Huawei Mobile Services 2.x (HMS + HMSAgent), served only by the vendor's own repository: no network, no HMS core.
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final int statusCode;

    public TokenResult(int statusCode) {
        this.statusCode = statusCode;
    }

    /** 0 when the token request was accepted; the token itself comes later to the PushReceiver. */
    public int getStatusCode() {
        return statusCode;
    }
}
