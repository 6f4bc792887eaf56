// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    private String cpOrderId;
    private String cpUserInfo;
    private int feeValue;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    /** Amount in fen. */
    public void setFeeValue(int feeValue) {
        this.feeValue = feeValue;
    }
}
