/*
 * Sends the share to QQ through QqPlatform. It first falls back to the default bundle when no
 * extras were set, then sets the request type and moves a local image path to the key the platform
 * reads.
 */
package com.obtara.easylive.social.share;

import android.app.Activity;

import com.obtara.easylive.HXShareType;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.social.QqPlatform;
import com.obtara.easylive.utils.StatsUtils;

public class QqShareChannel extends ShareChannel {

    public QqShareChannel(Activity activity) {
        super(activity);
        this.shareType = HXShareType.QQ;
        this.iconResId = R.drawable.el_ic_share_qq_icon_normal;
        this.channelName = CHANNEL_QQ;
    }

    @Override
    public void share() {
        shareToQq();
    }

    public void shareToQq() {
        StatsUtils.onEvent(activity, "qq分享按钮");
        // When ShareManager starts this channel, extras is the caller's bundle, so the edits below
        // also change that bundle.
        if (extras == null) {
            extras = ShareChannel.createDefaultBundle();
        }
        extras.putInt("req_type", 1);
        // The local path is moved to "imageUrl" rather than copied, so only one image key reaches
        // QqPlatform. For example, {imageLocalUrl: "/a.jpg"} becomes {imageUrl: "/a.jpg"}.
        if (extras.containsKey("imageLocalUrl")) {
            String localImageLocalUrl = extras.getString("imageLocalUrl");
            extras.remove("imageLocalUrl");
            extras.putString("imageUrl", localImageLocalUrl);
        }
        QqPlatform qqPlatform = new QqPlatform();
        qqPlatform.shareToQQ(activity, extras);
    }
}
