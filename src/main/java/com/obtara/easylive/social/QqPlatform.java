package com.obtara.easylive.social;

import android.app.Activity;
import android.os.Bundle;

import com.obtara.easylive.social.share.ShareManager;
import com.obtara.easylive.social.sharing.AuthToken;
import com.obtara.easylive.utils.AppContextHolder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in and sharing to QQ and Qzone through the QQ open SDK. A share ends the current
 * ShareManager share: complete on success, abort otherwise.
 */
public class QqPlatform extends SocialPlatform {
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    private final Tencent tencent;

    public QqPlatform() {
        tencent = Tencent.createInstance(APP_ID, AppContextHolder.getContext());
    }

    @Override
    public void login(Activity activity) {
        if (listener != null) {
            listener.onStart(this, 101);
        }
        tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (listener == null) {
                    return;
                }
                try {
                    JSONObject json = (JSONObject) response;
                    AuthToken token = new AuthToken(json.getString("openid"), json.getString("access_token"),
                            json.optString("expires_in", "0"));
                    listener.onSuccess(QqPlatform.this, 101, token);
                } catch (Exception e) {
                    listener.onFailure(QqPlatform.this, 101, e);
                }
            }

            @Override
            public void onError(UiError error) {
                if (listener != null) {
                    listener.onFailure(QqPlatform.this, 101, new Throwable(error.errorMessage));
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel(QqPlatform.this, 101);
                }
            }
        });
    }

    public void shareToQQ(Activity activity, Bundle params) {
        tencent.shareToQQ(activity, params, shareListener);
    }

    public void shareToQzone(Activity activity, Bundle params) {
        tencent.shareToQzone(activity, params, shareListener);
    }

    private final IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            ShareManager.complete();
        }

        @Override
        public void onError(UiError error) {
            ShareManager.abort();
        }

        @Override
        public void onCancel() {
            ShareManager.abort();
        }
    };
}
