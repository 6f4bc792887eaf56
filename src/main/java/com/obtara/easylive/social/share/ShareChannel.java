/*
 * Forms the common base for every share target. It holds the host activity, the caller's bundle,
 * and the type, icon and name shown in the share panel. ShareManager builds a subclass, calls
 * setExtras and then share(), and clears the activity through release(). Static helpers supply the
 * display names, a default bundle for channels started without extras, an event-tracking call and
 * the type name sent in share reports.
 */
package com.obtara.easylive.social.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obtara.easylive.HXShareType;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ShareChannel {

    /**
     * These names are read through ResourceUtils once, when the class is first loaded, so they
     * keep the language in use at that moment.
     */
    public static final String CHANNEL_QQ = ResourceUtils.getString(R.string.share_channel_qq);
    public static final String CHANNEL_QQZONE = ResourceUtils.getString(R.string.share_channel_qqzone);
    public static final String CHANNEL_WEIXIN = ResourceUtils.getString(R.string.share_channel_weixin);
    public static final String CHANNEL_WEIXIN_SNS = ResourceUtils.getString(com.tortavio.live.R.string.share_channel_weixin_sns);
    public static final String CHANNEL_WEIBO = ResourceUtils.getString(R.string.share_channel_weibo);
    public static final String CHANNEL_TORTAVIO = ResourceUtils.getString(com.tortavio.live.R.string.share_channel_tortavio);
    public static final String CHANNEL_DELETE_VIDEO = ResourceUtils.getString(R.string.share_channel_delete_video);

    /**
     * This is the caller's bundle as set by setExtras, not a copy. Most channels write into it
     * before handing it to a platform.
     */
    protected Bundle extras;

    public Activity activity;
    public HXShareType shareType;
    // 分享渠道显示icon
    public int iconResId;
    // 渠道名称
    public String channelName;

    public ShareChannel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so that setExtras can be chained with share().
     */
    public ShareChannel setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public abstract void share();

    /**
     * The QQ, Qzone and Tortavio channels fall back to this bundle when extras is null. The other
     * channels do not use it.
     */
    public static Bundle createDefaultBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "火星");
        bundle.putString("targetUrl", "http://share.example?");
        bundle.putString("summary", "大家快来一起玩吧！");
        bundle.putString("umeng_event", "NONE");
        return bundle;
    }

    /**
     * The event name comes from the bundle's "umeng_event" key, which the default bundle sets to
     * "NONE". The value of eventType is sent under "type".
     */
    public static void trackShareEvent(Context context, Bundle bundle, String eventType) {
        Map<String, String> map = new HashMap<>();
        map.put("type", eventType);
        StatsUtils.onEventWithMap(context, bundle.getString("umeng_event"), map);
    }

    /**
     * Clears only the base activity field. Subclass fields such as
     * SinaWeiboShareChannel.hostActivity keep their own reference.
     */
    public void release() {
        activity = null;
    }

    /**
     * Returns the channel name sent as "thirdchannel" in the share report. DELETE_VIDEO and any
     * other unlisted type map to "".
     */
    public static String getTypeName(HXShareType type) {
        if (HXShareType.TORTAVIO == type) {
            return "tortavio";
        } else if (HXShareType.QQ == type) {
            return "qq";
        } else if (HXShareType.QZONE == type) {
            return "qzone";
        } else if (HXShareType.SINAWEIBO == type) {
            return "sina";
        } else if (HXShareType.WEIXIN == type) {
            return "weixin";
        } else if (HXShareType.WEIXIN_SNS == type) {
            return "weixin_sns";
        }
        return "";
    }
}
