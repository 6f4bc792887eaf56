/*
 * Shows the anchor's end-of-broadcast summary, with head photo, statistics, five share buttons, a
 * finish button and a strategy link. initData gets the PublishStudio from the host activity,
 * restores any saved SessionInfo into it and closes the socket message controller. It then loads
 * the anchor avatar and asks the session status API for stats, falling back to a second
 * session-info request when the first result looks empty. Each share tap first fetches share words
 * from the server and then highlights the chosen channel icon. It then hands the filled
 * shareParams bundle to EasyLiveManager.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.live.publisher.activity.PublishComponentProvider;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.model.ElExtraData;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.ShareWord;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;

public class LivePublishCompleteFragment extends BaseFragment {

    private ImageView headPhotoView;
    private TextView renqiView;
    private TextView durationView;
    private TextView audienceNumView;
    private TextView praiseView;
    private ImageView wechatButton;
    private ImageView wechatFeedButton;
    private ImageView qqButton;
    private ImageView qzoneButton;
    private ImageView weiboButton;
    private TextView strategyView;
    /**
     * Obtained in initData only when the host activity implements PublishComponentProvider; it
     * stays null otherwise, and every use checks for that.
     */
    private PublishStudio publishManager;

    /**
     * Reused across share taps, so each successful request overwrites the previous keys rather
     * than starting from an empty bundle.
     */
    private Bundle shareParams = new Bundle();

    /**
     * One listener serves both the finish button and the strategy text, telling them apart by view
     * id; any other id does nothing.
     */
    private View.OnClickListener finishOrStrategyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.live_complete_finish) {
                StatsUtils.onEvent(getActivity(), "完成按钮");
                finishActivity();
            } else if (view.getId() == R.id.live_complete_strategy) {
                StatsUtils.onEvent(getActivity(), "live_endpage_method_click");
                SchemeRouter.handleUri(getActivity(), "https://mars.live.example/app/apppages/strategys/index.html?wScratch=1");
            }
        }
    };

    /**
     * Attached to all five share icons in onViewReady; the clicked view's id picks both the icon
     * to highlight and the HXShareType to share with.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Without a publish component there is no session or anchor id to share, so the tap is
            // ignored and no loading dialog appears.
            if (publishManager == null) {
                return;
            }
            int sessionId = publishManager.getSessionId();
            showLoadingDialog();
            ApiClient.getInstance().getShareApi().requestShare("LivePublishCompleteFragment", 2, sessionId,
                    publishManager.getAnchorId(), new ApiResponseListener<ShareWord>() {
                        @Override
                        public void handleResult(ShareWord shareWord, VolleyError error) {
                            // On an error or a null ShareWord nothing is shared and no icon state
                            // changes; the loading dialog is still hidden below.
                            if (error == null && shareWord != null) {
                                shareParams.putString("title", shareWord.title);
                                shareParams.putString("targetUrl", shareWord.url);
                                shareParams.putString("summary", shareWord.desc);
                                shareParams.putString("tortavio_target_url", shareWord.url2);
                                shareParams.putString("tortavio_content", shareWord.desc);
                                // The share word's cbItemIcon is wrapped in an ElExtraData and
                                // stored as its JSON form.
                                shareParams.putString("easyliveextradata", new ElExtraData(shareWord.cbItemIcon).toJson());
                                shareParams.putString("umeng_event", "主播端完成页面分享");
                                // The share image is the logged-in user's head photo at TINY size,
                                // not the anchor avatar loaded into headPhotoView.
                                shareParams.putString("imageUrl", ImageManager.toTypedUrl(UserSession.getUserInfo().getHeadPhoto(), ImageManager.ImageType.TINY));

                                // Stays null only if the tapped view matches none of the five ids;
                                // the listener is wired only to those five buttons, so one branch
                                // is always taken.
                                HXShareType hxShareTypes = null;
                                Bundle tag = new Bundle();
                                tag.putInt("sessionid", publishManager.getSessionId());
                                tag.putString("type", "0");

                                if (view.getId() == R.id.live_complete_share_wechat) {
                                    // Relies on resetShareIcons having put a Boolean tag on every
                                    // icon, since unboxing a missing tag would throw. If this icon
                                    // is already highlighted (tag true), all icons return to the
                                    // dimmed set. Otherwise all are dimmed and only this one is
                                    // lit. Either way sharing goes ahead with the channel.
                                    if ((Boolean) wechatButton.getTag()) {
                                        resetShareIcons();
                                    } else {
                                        resetShareIcons();
                                        wechatButton.setImageResource(R.drawable.el_ic_live_prepare_wechat);
                                        wechatButton.setTag(true);
                                    }
                                    hxShareTypes = HXShareType.WEIXIN;
                                } else if (view.getId() == R.id.live_complete_share_wechat_feed) {
                                    if ((Boolean) wechatFeedButton.getTag()) {
                                        resetShareIcons();
                                    } else {
                                        resetShareIcons();
                                        wechatFeedButton.setImageResource(R.drawable.el_ic_live_prepare_share_wechat_feed);
                                        wechatFeedButton.setTag(true);
                                    }
                                    hxShareTypes = HXShareType.WEIXIN_SNS;
                                } else if (view.getId() == R.id.live_complete_share_qq) {
                                    if ((Boolean) qqButton.getTag()) {
                                        resetShareIcons();
                                    } else {
                                        resetShareIcons();
                                        qqButton.setImageResource(R.drawable.el_ic_live_prepare_qq);
                                        qqButton.setTag(true);
                                    }
                                    hxShareTypes = HXShareType.QQ;
                                } else if (view.getId() == R.id.live_complete_share_qzone) {
                                    if ((Boolean) qzoneButton.getTag()) {
                                        resetShareIcons();
                                    } else {
                                        resetShareIcons();
                                        qzoneButton.setImageResource(R.drawable.el_ic_live_prepare_qzone);
                                        qzoneButton.setTag(true);
                                    }
                                    hxShareTypes = HXShareType.QZONE;
                                } else if (view.getId() == R.id.live_complete_share_weibo) {
                                    if ((Boolean) weiboButton.getTag()) {
                                        resetShareIcons();
                                    } else {
                                        resetShareIcons();
                                        weiboButton.setImageResource(R.drawable.el_ic_live_prepare_weibo);
                                        weiboButton.setTag(true);
                                    }
                                    hxShareTypes = HXShareType.SINAWEIBO;
                                }

                                // The per-share "tag" bundle carries the current session id and is
                                // replaced on every tap.
                                shareParams.putBundle("tag", tag);
                                // Success and failure of the share are ignored here; the icon
                                // highlight set above stays as it is.
                                EasyLiveManager.getInstance().shareToChannel(getActivity(), hxShareTypes, shareParams, new ResultCallback<HXShareType>() {
                                    @Override
                                    public void onSuccess(HXShareType hxShareType) {
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String errorMessage) {

                                    }
                                });
                            }
                            // Runs whether or not the share request succeeded, so the dialog shown
                            // before the request is always dismissed once a reply arrives.
                            hideLoadingDialog();
                        }
                    });
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // a container.
        return inflater.inflate(R.layout.el_live_fragment_publish_complete, null, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        RelativeLayout root = (RelativeLayout)view.findViewById(R.id.live_complete_root);
        // A failure to decode the large background is swallowed so the summary still shows, just
        // without that background.
        try {
            root.setBackgroundResource(R.drawable.el_live_bg_common);
        } catch (OutOfMemoryError error) {
        }
        headPhotoView = (ImageView)view.findViewById(R.id.live_complete_headphoto);
        renqiView = (TextView)view.findViewById(R.id.live_complete_renqi);
        durationView = (TextView)view.findViewById(R.id.live_complete_duration);
        audienceNumView = (TextView)view.findViewById(R.id.live_complete_audience_num);
        praiseView = (TextView)view.findViewById(R.id.live_complete_praise);

        wechatButton = (ImageView)view.findViewById(R.id.live_complete_share_wechat);
        wechatFeedButton = (ImageView)view.findViewById(R.id.live_complete_share_wechat_feed);
        qqButton = (ImageView)view.findViewById(R.id.live_complete_share_qq);
        qzoneButton = (ImageView)view.findViewById(R.id.live_complete_share_qzone);
        weiboButton = (ImageView)view.findViewById(R.id.live_complete_share_weibo);
        strategyView = (TextView)view.findViewById(R.id.live_complete_strategy);

        // All five share buttons share one listener, which relies on each having a distinct id.
        wechatButton.setOnClickListener(shareClickListener);
        wechatFeedButton.setOnClickListener(shareClickListener);
        qqButton.setOnClickListener(shareClickListener);
        qzoneButton.setOnClickListener(shareClickListener);
        weiboButton.setOnClickListener(shareClickListener);

        strategyView.setOnClickListener(finishOrStrategyListener);

        view.findViewById(R.id.live_complete_finish).setOnClickListener(finishOrStrategyListener);

        // Gives every icon its dimmed image and a false tag; this must run before any share tap,
        // because the share listener casts each tag to Boolean.
        resetShareIcons();
    }

    /**
     * Guards against the fragment having been detached, when getActivity returns null.
     */
    protected void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Puts every share icon back to its dimmed (alpha60) image and clears the highlighted flag
     * kept in each view's tag.
     */
    private void resetShareIcons() {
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

    @Override
    public void initData(Bundle savedInstanceState) {
        // The component comes from the host activity; a host that does not provide one leaves
        // publishManager null, and the avatar, stats and share steps are all skipped.
        if (getActivity() instanceof PublishComponentProvider) {
            publishManager = ((PublishComponentProvider) getActivity()).getComponent();
        }
        // Restores the SessionInfo saved by onSaveInstanceState under "sessioninfo". It must run
        // after publishManager is set, or the restored value would be dropped.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("sessioninfo")) {
                SessionInfo sessionInfo2 = (SessionInfo) savedInstanceState.getSerializable("sessioninfo");
                if (sessionInfo2 != null && publishManager != null) {
                    publishManager.setSessionInfo(sessionInfo2);
                }
            }
        }
        WebSocketMessageController.getInstance().close(true);
        if (publishManager != null) {
            // The head photo is loaded from the component's anchor avatar at TINY size.
            ImageManager.loadTypedUrl(getContext(), headPhotoView, publishManager.getAnchorAvatar(), ImageManager.ImageType.TINY);
        }
        Logger.i("LivePublishCompleteFragment", " complete publish from anchor");
        // Stats are requested only when a session exists; without one the four text views keep
        // their layout defaults.
        if (publishManager != null && publishManager.getSessionInfo() != null) {
            ApiClient.getInstance().getLiveApi().getSessionStatus(this, publishManager.getSessionInfo().getSessionid(), new ApiResponseListener<SessionInfo>() {
                @Override
                public void handleResult(SessionInfo sessionInfo, VolleyError error) {
                    // The status result is accepted only if it has no error, is non-null, has a
                    // non-zero user count and a duration other than "0". For example, usercnt 0
                    // with duration "12:30" still falls through to the second request below.
                    if (error == null && EmptyUtils.isNotNull(sessionInfo) && sessionInfo.getUsercnt() != 0 && !"0".equals(sessionInfo.getDuration())) {
                        renqiView.setText(String.valueOf(sessionInfo.getCost_bought_coins()));
                        durationView.setText(sessionInfo.getDuration());
                        audienceNumView.setText(String.valueOf(sessionInfo.getUsercnt()));
                        praiseView.setText(String.valueOf(sessionInfo.getGiftcnt()));
                    } else {
                        // Here this is the enclosing ApiResponseListener, not the fragment. The
                        // user id and session id are turned into strings by concatenation with an
                        // empty string before the user-API session-info request.
                        ApiClient.getInstance().getUserApi().getSessionInfo(this, "" + UserSession.getUserInfo().getUserId(), "" + publishManager.getSessionInfo().getSessionid(), new ApiResponseListener<SessionInfo>() {
                            @Override
                            public void handleResult(SessionInfo sessionInfo, VolleyError error) {
                                // The fallback accepts any non-null result without error, so zero
                                // counts from it are shown as they are.
                                if (error == null && EmptyUtils.isNotNull(sessionInfo)) {
                                    renqiView.setText(String.valueOf(sessionInfo.getCost_bought_coins()));
                                    durationView.setText(sessionInfo.getDuration());
                                    audienceNumView.setText(String.valueOf(sessionInfo.getUsercnt()));
                                    praiseView.setText(String.valueOf(sessionInfo.getGiftcnt()));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the component's current SessionInfo so initData can put it back if the fragment is
        // recreated.
        super.onSaveInstanceState(outState);
        if (publishManager != null) {
            SessionInfo sessionInfo = publishManager.getSessionInfo();
            if (sessionInfo != null) {
                outState.putSerializable("sessioninfo", sessionInfo);
            }
        }
    }
}
