// Stand-in for Huawei Mobile Services 2.x (HMS + HMSAgent), served only by the vendor's own repository: no network, no HMS core.
// The signed-in HUAWEI ID account.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private final String openId;
    private final String accessToken;
    private final String displayName;
    private final String photoUrl;

    public SignInHuaweiId(String openId, String accessToken, String displayName, String photoUrl) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
