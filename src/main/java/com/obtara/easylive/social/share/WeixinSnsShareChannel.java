/*
 * Shares to WeChat Moments through WeiXinPlatform.shareToFriends. It sets "cb_media_type" to 0
 * and, when an "imageUrl" is present, first loads that image and adds its bytes as "imageData".
 * Unlike WeixinShareChannel, it keeps the "tortavio_weixin_sns" key in the bundle.
 */
package com.obtara.easylive.social.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.social.WeiXinPlatform;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.ImageUtils;
import com.obtara.easylive.utils.StatsUtils;

public class WeixinSnsShareChannel extends ShareChannel {

    public WeixinSnsShareChannel(Activity activity) {
        super(activity);
        this.shareType = HXShareType.WEIXIN_SNS;
        this.iconResId = R.drawable.el_ic_share_friends_icon_normal;
        this.channelName = CHANNEL_WEIXIN_SNS;
    }

    @Override
    public void share() {
        StatsUtils.onEvent(activity, "微信朋友圈分享按钮");
        shareToWeixinSns();
    }

    public void shareToWeixinSns() {
        // The value is written into the caller's bundle, so it stays there after the share.
        extras.putInt("cb_media_type", 0);
        String withThumb = extras.getString("imageUrl");
        if (!TextUtils.isEmpty(withThumb)) {
            // The load is asynchronous. On this path shareToFriends is called only inside
            // onResourceReady.
            ImageManager.loadBitmap(AppContextHolder.getContext(), withThumb, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource,Transition transition) {
                    // The bitmap bytes go into the same bundle that is passed to shareToFriends.
                    extras.putByteArray("imageData", ImageUtils.bitmapToBytes(resource));
                    WeiXinPlatform weixinPlatform = new WeiXinPlatform();
                    weixinPlatform.shareToFriends(activity, extras);
                }
            });
        } else {
            // With no image URL, the bundle is shared at once without "imageData".
            WeiXinPlatform weixinPlatform = new WeiXinPlatform();
            weixinPlatform.shareToFriends(activity, extras);
        }
    }
}
