/*
 * Lets the streamer pick at most one of five share channels on the live-prepare screen, remembers
 * the choice in SharedPreferences, and on demand fetches share text from the server and hands it
 * to EasyLiveManager for that channel. Each button's view tag holds a Boolean "selected" flag, and
 * its drawable mirrors that flag. resetButtons clears every flag before any single button is
 * marked, which keeps the choice to one. refresh() must run before any click or
 * onShareChannelClick, because those cast the tags to Boolean. onShareChannelClick saves the
 * selection and then either reports completion through ShareCallback or goes through
 * shareWithSession to requestShareWord; the sharing flag marks a started share until
 * consumeSharingFlag reads it.
 */
package com.obtara.easylive.live.publisher.component;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.publisher.view.PointerToastView;
import com.obtara.easylive.model.ElExtraData;
import com.obtara.easylive.model.ShareWord;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.StatsUtils;

public class LiveShareComponent {
    /**
     * Host screen, used as the stats context, for the loading dialog and as the share context.
     */
    private final LivePublishActivity activity;

    private ImageView wechatButton;
    private ImageView wechatFeedButton;
    private ImageView qqButton;
    private ImageView qzoneButton;
    private ImageView weiboButton;

    private PointerToastView toastView;

    /**
     * These names are matched against the stored preference in restoreSelection and written by
     * saveShareChannel, so both sides use the same getName() values.
     */
    private static final String weChatChannel = HXShareType.WEIXIN.getName();
    private static final String weChatFeedChannel = HXShareType.WEIXIN_SNS.getName();
    private static final String qqChannel = HXShareType.QQ.getName();
    private static final String qzoneChannel = HXShareType.QZONE.getName();
    private static final String weiboChannel = HXShareType.SINAWEIBO.getName();

    /**
     * A no-op default, so the onShareFinished calls below have a target until setShareCallback
     * replaces it.
     */
    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onShareFinished() {

        }
    };

    /**
     * Set when a share request starts; cleared only in the Weibo success branch or by
     * consumeSharingFlag.
     */
    private boolean sharing = false;

    public LiveShareComponent(final ViewGroup container, final LivePublishActivity activity) {
        this.activity = activity;

        this.toastView = new PointerToastView(this.activity);
        wechatButton = (ImageView) container.findViewById(R.id.live_prepare_share_wechat);
        wechatFeedButton = (ImageView) container.findViewById(R.id.live_prepare_share_wechat_feed);
        // One listener serves all five buttons and dispatches on the view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.live_prepare_share_wechat) {
                    // A true tag means this button is already chosen, so tapping it again
                    // deselects everything; otherwise all are reset first, then this one is marked
                    // and a pointer toast is anchored above it.
                    if ((Boolean) v.getTag()) {
                        resetButtons();
                        StatsUtils.onEvent(LiveShareComponent.this.activity, "关闭微信");
                    } else {
                        resetButtons();
                        wechatButton.setImageResource(R.drawable.el_ic_live_prepare_wechat);
                        wechatButton.setTag(true);
                        toastView.showAt(container, wechatButton, ResourceUtils.getString(R.string.live_prepare_share_wechat));
                        StatsUtils.onEvent(LiveShareComponent.this.activity, "打开微信");
                    }
                } else if (id == R.id.live_prepare_share_wechat_feed) {
                    if ((Boolean) v.getTag()) {
                        resetButtons();
                        StatsUtils.onEvent(LiveShareComponent.this.activity, "关闭朋友圈");
                    } else {
                        resetButtons();
                        wechatFeedButton.setImageResource(R.drawable.el_ic_live_prepare_share_wechat_feed);
                        wechatFeedButton.setTag(true);
                        toastView.showAt(container, wechatFeedButton, ResourceUtils.getString(R.string.live_prepare_share_wechat_feed));
                        StatsUtils.onEvent(LiveShareComponent.this.activity, "打开朋友圈");
                    }
                } else if (id == R.id.live_prepare_share_qq) {
                    if ((Boolean) v.getTag()) {
                        resetButtons();
                        StatsUtils.onEvent(LiveShareComponent.this.activity, "关闭QQ");
                    } else {
                        resetButtons();
                        qqButton.setImageResource(R.drawable.el_ic_live_prepare_qq);
                        qqButton.setTag(true);
                        toastView.showAt(container, qqButton, ResourceUtils.getString(R.string.live_prepare_share_qq));
                        StatsUtils.onEvent(LiveShareComponent.this.activity, "打开QQ");
                    }
                } else if (id == R.id.live_prepare_share_qzone) {
                    if ((Boolean) v.getTag()) {
                        resetButtons();
                        StatsUtils.onEvent(LiveShareComponent.this.activity, "关闭QQ空间");
                    } else {
                        resetButtons();
                        qzoneButton.setImageResource(R.drawable.el_ic_live_prepare_qzone);
                        qzoneButton.setTag(true);
                        toastView.showAt(container, qzoneButton, ResourceUtils.getString(R.string.live_prepare_share_qzone));
                        StatsUtils.onEvent(LiveShareComponent.this.activity, "打开QQ空间");
                    }
                } else if (id == R.id.live_prepare_share_weibo) {
                    if ((Boolean) v.getTag()) {
                        resetButtons();
                        StatsUtils.onEvent(LiveShareComponent.this.activity, "关闭微博");
                    } else {
                        resetButtons();
                        weiboButton.setImageResource(R.drawable.el_ic_live_prepare_weibo);
                        weiboButton.setTag(true);
                        toastView.showAt(container, weiboButton, ResourceUtils.getString(R.string.live_prepare_share_weibo));
                        StatsUtils.onEvent(LiveShareComponent.this.activity, "打开微博");
                    }
                }
            }
        };

        wechatButton.setOnClickListener(onClickListener);
        wechatFeedButton.setOnClickListener(onClickListener);

        wechatButton = (ImageView) container.findViewById(R.id.live_prepare_share_wechat);
        wechatFeedButton = (ImageView) container.findViewById(R.id.live_prepare_share_wechat_feed);
        wechatButton.setOnClickListener(onClickListener);
        wechatFeedButton.setOnClickListener(onClickListener);

        qqButton = (ImageView) container.findViewById(R.id.live_prepare_share_qq);
        qzoneButton = (ImageView) container.findViewById(R.id.live_prepare_share_qzone);
        weiboButton = (ImageView) container.findViewById(R.id.live_prepare_share_weibo);
        qqButton.setOnClickListener(onClickListener);
        qzoneButton.setOnClickListener(onClickListener);
        weiboButton.setOnClickListener(onClickListener);
    }

    /**
     * Returns the saved channel name, or "" when nothing has been saved or "no channel" was saved.
     */
    private String getShareChannel() {
        return SPUtils.getInstance().getString("live_prepare_share_channel", "");
    }

    /**
     * Assumes resetButtons has just run, as in refresh; it marks the one button whose channel name
     * equals the saved value, and an empty or unknown value leaves all unselected.
     */
    private void restoreSelection() {
        String channel = getShareChannel();
        if (channel.equals(weChatChannel)) {
            wechatButton.setImageResource(R.drawable.el_ic_live_prepare_wechat);
            wechatButton.setTag(true);
        } else if (channel.equals(weChatFeedChannel)) {
            wechatFeedButton.setImageResource(R.drawable.el_ic_live_prepare_share_wechat_feed);
            wechatFeedButton.setTag(true);
        } else if (channel.equals(qqChannel)) {
            qqButton.setImageResource(R.drawable.el_ic_live_prepare_qq);
            qqButton.setTag(true);
        } else if (channel.equals(qzoneChannel)) {
            qzoneButton.setImageResource(R.drawable.el_ic_live_prepare_qzone);
            qzoneButton.setTag(true);
        } else if (channel.equals(weiboChannel)) {
            weiboButton.setImageResource(R.drawable.el_ic_live_prepare_weibo);
            weiboButton.setTag(true);
        }
    }

    /**
     * Checks the tags in a fixed order and returns the first selected type, or null when none is
     * selected. Every tag must already hold a Boolean.
     */
    private HXShareType getSelectedShareType() {
        if ((Boolean) wechatButton.getTag()) {
            return HXShareType.WEIXIN;
        } else if ((Boolean) wechatFeedButton.getTag()) {
            return HXShareType.WEIXIN_SNS;
        } else if ((Boolean) qqButton.getTag()) {
            return HXShareType.QQ;
        } else if ((Boolean) qzoneButton.getTag()) {
            return HXShareType.QZONE;
        } else if ((Boolean) weiboButton.getTag()) {
            return HXShareType.SINAWEIBO;
        }
        return null;
    }

    /**
     * Order matters: reset sets every tag to false before restoreSelection marks the saved
     * channel.
     */
    public void refresh() {
        resetButtons();
        restoreSelection();
    }

    /**
     * Dims every icon with its alpha60 drawable and sets every selected flag to false.
     */
    private void resetButtons() {
        wechatButton.setImageResource(R.drawable.el_ic_live_prepare_wechat_alpha60);
        wechatFeedButton.setImageResource(R.drawable.el_ic_live_prepare_share_wechat_feed_alpha60);
        qqButton.setImageResource(R.drawable.el_ic_live_prepare_qq_alpha60);
        qzoneButton.setImageResource(R.drawable.el_ic_live_prepare_qzone_alpha60);
        weiboButton.setImageResource(R.drawable.el_ic_live_prepare_weibo_alpha60);
        wechatButton.setTag(false);
        wechatFeedButton.setTag(false);
        qqButton.setTag(false);
        qzoneButton.setTag(false);
        weiboButton.setTag(false);
    }

    /**
     * True only when WeChat chat or WeChat Moments is selected; false when nothing is selected.
     */
    public boolean isWeChatSelected() {
        HXShareType type = getSelectedShareType();
        return EmptyUtils.isNotNull(type) && (type == HXShareType.WEIXIN
                || type == HXShareType.WEIXIN_SNS);
    }

    /**
     * The flag is set before the request goes out. The tag bundle carries the session id and type
     * "0" and is nested under the "tag" key in the share bundle.
     */
    public void shareWithSession(HXShareType shareType, int sessionId, int liveId) {
        sharing = true;
        Bundle tagBundle = new Bundle();
        tagBundle.putInt("sessionid", sessionId);
        tagBundle.putString("type", "0");
        requestShareWord(shareType, tagBundle, liveId, sessionId);
    }

    /**
     * Shows the loading dialog, then asks the share API for the share wording. On success it
     * builds the share bundle from the server's title, url and description, extra JSON from the
     * item icon, and the user's head photo at TINY size, then passes it to shareToChannel.
     */
    private void requestShareWord(final HXShareType shareType, final Bundle tagBundle, int live, int sessionId) {
        activity.showLoadingDialog();
        ApiClient.getInstance().getShareApi().requestShare(this,
                1, sessionId, live, new ApiResponseListener<ShareWord>() {
            @Override
            public void handleResult(ShareWord shareWord, VolleyError error) {
                if (error == null && shareWord != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("umeng_event", "主播端准备页面分享");
                    bundle.putString("title", shareWord.title);
                    bundle.putString("targetUrl", shareWord.url);
                    bundle.putString("summary", shareWord.desc);
                    bundle.putString("easyliveextradata", new ElExtraData(shareWord.cbItemIcon).toJson());
                    bundle.putString("imageUrl", ImageManager.getImageUrl(
                            UserSession.getUserInfo().getHeadPhoto(), ImageManager.ImageType.TINY));
                    bundle.putBundle("tag", tagBundle);
                    EasyLiveManager.getInstance().shareToChannel(activity, shareType, bundle, new ResultCallback<HXShareType>() {
                        @Override
                        public void onSuccess(HXShareType result) {
                            // Only a Weibo success clears the flag and reports completion here.
                            // For other channels the flag stays set until consumeSharingFlag reads
                            // it.
                            if (HXShareType.SINAWEIBO == result) {
                                sharing = false;
                                shareCallback.onShareFinished();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {

                        }
                    });
                } else {
                    // Error or empty body: the callback fires, but sharing stays true.
                    shareCallback.onShareFinished();
                }
                // Runs after either branch, so the dialog is hidden once the response has been
                // handled.
                activity.hideLoadingDialog();
            }
        });
    }

    /**
     * The selection is saved before the null check, so "no channel" is stored as "" and is
     * restored as nothing selected on the next refresh.
     */
    public void onShareChannelClick(int sessionId, int liveId) {
        HXShareType shareType = getSelectedShareType();
        saveShareChannel(shareType);
        if (EmptyUtils.isNull(shareType)) {
            shareCallback.onShareFinished();
        } else {
            shareWithSession(shareType, sessionId, liveId);
        }
    }

    /**
     * A null type is stored as an empty string, matching the default in getShareChannel.
     */
    private void saveShareChannel(HXShareType type) {
        SPUtils.getInstance().put("live_prepare_share_channel", EmptyUtils.isNull(type) ? "" : type.getName());
    }

    /**
     * Returns whether a share was started and clears the flag.
     */
    public boolean consumeSharingFlag() {
        // Reports a started share only once: after one share has started, the first call returns
        // true and a second returns false.
        if (sharing) {
            sharing = false;
            return true;
        }
        return false;
    }

    public interface ShareCallback {
        void onShareFinished();
    }

    /**
     * Replaces the no-op default callback.
     */
    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }
}
