package com.obtara.easylive.social;

/**
 * Receives the steps of a platform sign-in. requestCode 101 is a login. Platforms report through
 * the onComplete/onError names as well; they end in onSuccess/onFailure.
 */
public interface PlatformListener {
    void onStart(SocialPlatform platform, int requestCode);

    void onSuccess(SocialPlatform platform, int requestCode, Object result);

    void onCancel(SocialPlatform platform, int requestCode);

    void onFailure(SocialPlatform platform, int requestCode, Throwable e);

    default void onComplete(SocialPlatform platform, int requestCode, Object result) {
        onSuccess(platform, requestCode, result);
    }

    default void onError(SocialPlatform platform, int requestCode, Throwable e) {
        onFailure(platform, requestCode, e);
    }
}
