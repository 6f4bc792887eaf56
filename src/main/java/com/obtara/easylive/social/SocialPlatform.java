package com.obtara.easylive.social;

import android.app.Activity;

/**
 * A third-party account platform. setListener returns the platform so that login can follow in
 * one chain: {@code platform.setListener(listener).login(activity)}.
 */
public abstract class SocialPlatform {
    protected PlatformListener listener;

    public SocialPlatform setListener(PlatformListener listener) {
        this.listener = listener;
        return this;
    }

    public abstract void login(Activity activity);
}
