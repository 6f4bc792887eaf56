/*
 * Shares to Tortavio through TortavioPlatform. It works on a copy of the extras, or of the default
 * bundle, in which the Tortavio-specific URL and content keys replace targetUrl and summary.
 */
package com.obtara.easylive.social.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.obtara.easylive.HXShareType;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.social.TortavioPlatform;
import com.obtara.easylive.utils.StatsUtils;

public class TortavioShareChannel extends ShareChannel {
    public TortavioShareChannel(Activity activity) {
        super(activity);
        this.shareType = HXShareType.TORTAVIO;
        this.iconResId = R.drawable.el_ic_share_tortavio_icon_normal;
        this.channelName = CHANNEL_TORTAVIO;
    }

    @Override
    public void share() {
        shareToTortavio();
    }


    public void shareToTortavio() {
        StatsUtils.onEvent(activity, "唱吧分享按钮");
        if (extras == null) {
            extras = ShareChannel.createDefaultBundle();
        }
        // Working on a copy keeps the overrides out of the caller's bundle, unlike the other
        // channels.
        Bundle bundle = new Bundle();
        bundle.putAll(extras);
        // A non-empty "tortavio_target_url" replaces targetUrl. An empty one keeps the original.
        if (extras.containsKey("tortavio_target_url")) {
            String targetUrl = extras.getString("tortavio_target_url");
            if (!TextUtils.isEmpty(targetUrl)) {
                bundle.putString("targetUrl", targetUrl);
            }
        }
        // Unlike the URL, "tortavio_content" replaces summary whenever the key is present.
        if (extras.containsKey("tortavio_content")) {
            bundle.putString("summary", extras.getString("tortavio_content"));
        }
        // The activity is passed both to the constructor and to share().
        new TortavioPlatform(activity).share(activity, bundle);
    }
}
