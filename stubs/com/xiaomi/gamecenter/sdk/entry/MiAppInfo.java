// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    private String appId;
    private String appKey;
    private MiAccountInfo account;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAccount(MiAccountInfo account) {
        this.account = account;
    }
}
