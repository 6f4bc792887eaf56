/*
 * Shares to Sina Weibo by joining the mentioned friends, the title (or the summary when there is
 * no title) and the target URL into one "weibocontent" string. It then opens
 * WBShareCallBackActivity with WBShareCallBackFragment and the bundle.
 */
package com.obtara.easylive.social.share;

import android.app.Activity;
import android.text.TextUtils;

import com.obtara.easylive.HXShareType;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.social.share.activitys.WBShareCallBackActivity;
import com.obtara.easylive.social.share.fragment.WBShareCallBackFragment;
import com.obtara.easylive.utils.StatsUtils;

public class SinaWeiboShareChannel extends ShareChannel {

    /**
     * Kept apart from the base activity field, which release() clears. This reference stays set.
     */
    private Activity hostActivity;

    public SinaWeiboShareChannel(Activity activity) {
        super(activity);
        this.hostActivity = activity;
        this.shareType = HXShareType.SINAWEIBO;
        this.iconResId = R.drawable.el_ic_share_sina_icon_normal;
        this.channelName = CHANNEL_WEIBO;
    }

    @Override
    public void share() {
        StatsUtils.onEvent(activity, "新浪微博分享按钮");
        shareToWeibo();
    }

    /**
     * Unlike the QQ and Tortavio channels, no default bundle is used: without extras, nothing is
     * shared.
     */
    public void shareToWeibo() {
        if (extras == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (extras.containsKey("atSinaFriends")) {
            builder.append(extras.getString("atSinaFriends"));
        }
        String title = null;
        if (extras.containsKey("title")) {
            title = extras.getString("title");
        }
        // The summary is used only when the title is missing or empty and a "summary" key exists.
        // Otherwise the title is used, and it may be null or "".
        String text = TextUtils.isEmpty(title)
                && extras.containsKey("summary") ? extras.getString("summary") : title;
        if (text != null) {
            builder.append(text);
        }
        if (extras.containsKey("targetUrl") && extras.getString("targetUrl") != null) {
            builder.append(extras.getString("targetUrl"));
        }
        // The text is written into the caller's bundle, which is the same one passed to the
        // activity.
        extras.putString("weibocontent", builder.toString());
        if (hostActivity != null) {
            WBShareCallBackActivity.launch(hostActivity, WBShareCallBackFragment.class.getName(), extras);
        }
    }
}
