// Stand-in for Huawei Mobile Services 2.x (HMS + HMSAgent), served only by the vendor's own repository: no network, no HMS core.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiIdResult {
    private final SignInHuaweiId account;

    public SignInHuaweiIdResult(SignInHuaweiId account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public SignInHuaweiId getSignInHuaweiId() {
        return account;
    }
}
