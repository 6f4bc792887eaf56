package com.obtara.easylive.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obtara.easylive.social.share.ShareManager;
import com.obtara.easylive.social.sharing.AuthToken;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Weibo sign-in and sharing through the Weibo SDK. The host activity forwards onActivityResult
 * (sign-in) and the result intent of a share (handleResultIntent).
 */
public class WeiboPlatform extends SocialPlatform {
    private final Activity activity;
    private SsoHandler ssoHandler;
    private WbShareHandler shareHandler;

    public WeiboPlatform(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void login(Activity activity) {
        if (listener != null) {
            listener.onStart(this, 101);
        }
        ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken token) {
                if (listener == null) {
                    return;
                }
                long expiresIn = token.getExpiresTime() == 0 ? 0
                        : Math.max(1, (token.getExpiresTime() - System.currentTimeMillis()) / 1000);
                listener.onSuccess(WeiboPlatform.this, 101,
                        new AuthToken(token.getUid(), token.getToken(), String.valueOf(expiresIn)));
            }

            @Override
            public void cancel() {
                if (listener != null) {
                    listener.onCancel(WeiboPlatform.this, 101);
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                if (listener != null) {
                    listener.onFailure(WeiboPlatform.this, 101,
                            new Throwable(errorMessage == null ? "" : errorMessage.getErrorMessage()));
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /** Shares "weibocontent" and, when present, the local image "imageLocalUrl". */
    public void share(Bundle data) {
        if (data == null) {
            ShareManager.abort();
            return;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject text = new TextObject();
        text.text = data.getString("weibocontent");
        message.textObject = text;
        String imagePath = data.getString("imageLocalUrl");
        if (!TextUtils.isEmpty(imagePath)) {
            ImageObject image = new ImageObject();
            image.imagePath = imagePath;
            message.imageObject = image;
        }
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
        shareHandler.shareMessage(message, false);
    }

    public void handleResultIntent(Intent intent) {
        if (shareHandler == null) {
            return;
        }
        shareHandler.doResultIntent(intent, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                ShareManager.complete();
            }

            @Override
            public void onWbShareCancel() {
                ShareManager.abort();
            }

            @Override
            public void onWbShareFail() {
                ShareManager.abort();
            }
        });
    }
}
