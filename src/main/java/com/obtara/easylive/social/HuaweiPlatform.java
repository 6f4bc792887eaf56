package com.obtara.easylive.social;

import android.app.Activity;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInHuaweiIdResult;
import com.obtara.easylive.push.huawei.HuaweiPushManager;

/**
 * HUAWEI ID sign-in through the HMS client that HuaweiPushManager connects. The client must be
 * connected first; LoginActivity connects it when it is not.
 */
public class HuaweiPlatform extends SocialPlatform {

    /** What the server login needs from a HUAWEI ID account. */
    public static class HuaweiAuthInfo {
        public String accessToken;
        public String openId;
        public String displayName;
        public String photoUrl;
    }

    @Override
    public void login(Activity activity) {
        HuaweiApiClient client = HuaweiPushManager.getValidTokens().getApiClient();
        if (client == null || !client.isConnected()) {
            if (listener != null) {
                listener.onFailure(this, 101, new Throwable("华为帐号服务未连接"));
            }
            return;
        }
        if (listener != null) {
            listener.onStart(this, 101);
        }
        HuaweiId.HuaweiIdApi.signIn(activity, client).setResultCallback(new ResultCallback<SignInHuaweiIdResult>() {
            @Override
            public void onResult(SignInHuaweiIdResult result) {
                if (listener == null) {
                    return;
                }
                SignInHuaweiId account = result == null ? null : result.getSignInHuaweiId();
                if (result != null && result.isSuccess() && account != null) {
                    HuaweiAuthInfo info = new HuaweiAuthInfo();
                    info.accessToken = account.getAccessToken();
                    info.openId = account.getOpenId();
                    info.displayName = account.getDisplayName();
                    info.photoUrl = account.getPhotoUrl();
                    listener.onSuccess(HuaweiPlatform.this, 101, info);
                } else {
                    listener.onCancel(HuaweiPlatform.this, 101);
                }
            }
        });
    }
}
