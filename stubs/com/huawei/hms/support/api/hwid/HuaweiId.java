// Stand-in for Huawei Mobile Services 2.x (HMS + HMSAgent), served only by the vendor's own repository: no network, no HMS core.
// Sign-in answers cancelled: there is no HUAWEI ID service, so no account is ever signed in.
package com.huawei.hms.support.api.hwid;

import android.app.Activity;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiId {
    public static final Api<HuaweiIdSignInOptions> SIGN_IN_API = new Api<>("HuaweiID.API");

    public static class HuaweiIdApi {
        public static PendingResult<SignInHuaweiIdResult> signIn(Activity activity, HuaweiApiClient client) {
            return new PendingResult<>(new SignInHuaweiIdResult(null));
        }
    }
}
