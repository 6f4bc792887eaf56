/*
 * Handles the share, comment and notice actions for one short video inside a fragment. setVideo
 * stores the video that every action reads. Share and comments post a login request on the default
 * EventBus and stop when the user is not logged in. Sharing asks the server for share content and
 * then passes a bundle to EasyLiveManager's shareToChannel. Comments and notice wait for the
 * global config, put their arguments as URL-encoded JSON after "&params=" on a page URL from the
 * server config, and open that URL through SchemeRouter.
 */
package com.obtara.easylive.pages.main.helpers;

import android.app.Activity;
import android.os.Bundle;

import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.auth.LoginManager;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.dao.WXELNoticeModule;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.ElExtraData;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.shortvideo.ShortVideoShareServerConfig;
import com.obtara.easylive.model.shortvideo.VideoInfoEntity;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.social.share.activitys.ShareDialog;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * 短视频的操作按钮处理
 */
public class ShortVideoActionHelper {

    private BaseFragment fragment;
    private Activity activity;
    /**
     * Set through setVideo. share returns silently while it is null, but openComments and
     * openNotice read it without a check.
     */
    private VideoInfoEntity video;

    public ShortVideoActionHelper(BaseFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
    }

    /**
     * Shows the share dialog; the platform picked there is passed to shareVideo.
     */
    public void share() {
        if(!UserSession.isLoggedIn()) {
            EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION,null));
            return;
        }

        if (EmptyUtils.isNull(video)) {
            return;
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.showWithListener(activity,
            GlobalConfigManager.getInstance().getServerConfig().isCanTortavioShare(),
            new ShareDialog.ShareListener() {
            @Override
            public void onShareSelected(HXShareType shareType) {
                shareVideo(shareType);
            }
        });
    }

    /**
     * Sends the anchor id, the current user id, the video id and the lower-cased platform name.
     * The request is composed with the fragment's lifecycle transformer before subscribing.
     */
    private void shareVideo(final HXShareType platform) {
        ApiClient.getInstance().getLiveApiService().shareShortVideo(
                video.getAnchorid(),
                UserSession.getUserInfo().getUserId(),
                video.getId(),
                platform.getName().toLowerCase())
                .compose(RxTransformers.bindToLifecycle(fragment))
                .subscribe(new ApiObserver<ShortVideoShareServerConfig>() {
                    @Override
                    protected void onSuccess(ShortVideoShareServerConfig resp) {
                        // Builds the bundle for shareToChannel from the server reply: title,
                        // target URL, summary, extra data made from the reply's icon, and the
                        // TINY-typed cover image URL.
                        Bundle param = new Bundle();
                        param.putString("umeng_event", "短视频分享");
                        param.putString("title", resp.getTitle());
                        param.putString("targetUrl", resp.getUrl());
                        param.putString("summary", resp.getDesc());
                        param.putString("easyliveextradata", new ElExtraData(resp.getCbItemIcon()).toJson());
                        param.putString("imageUrl", ImageManager.toTypedUrl(video.getImage(), ImageManager.ImageType.TINY));

                        // Nested under "tag": session 0, share type 2, type "1" and the anchor id
                        // converted with Integer.valueOf.
                        Bundle args = new Bundle();
                        args.putInt("sessionid", 0);
                        args.putInt("sharetype", 2);
                        args.putInt("anchorid", Integer.valueOf(video.getAnchorid()));
                        args.putString("type", "1");
                        param.putBundle("tag", args);

                        // A toast appears only on success. The failure callback is empty, so a
                        // failed share shows nothing.
                        EasyLiveManager.getInstance().shareToChannel(activity, platform, param, new ResultCallback<HXShareType>() {
                            @Override
                            public void onSuccess(HXShareType type) {
                                ToastUtil.showLongToast("短视频分享成功！");
                            }

                            @Override
                            public void onFailure(int errorCode, String errorString) {

                            }
                        });
                    }
                });
    }

    /**
     * The comment page is opened only after the config is ready, because its URL comes from the
     * server config's page resources.
     */
    public void openComments() {
        if(!UserSession.isLoggedIn()) {
            EventBus.getDefault().post(new MessageEvent(LoginManager.REQUEST_LOGIN_ACTION, null));
            return;
        }

        GlobalConfigManager.getInstance().onConfigReady(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Passes the video id, the anchor id as "userid", and the comment count as
                // "total".
                Map<String, Object> params = new HashMap<>();
                params.put("videoid", video.getId());
                params.put("userid", video.getAnchorid());
                params.put("total", video.getCommentnum());
                // The JSON is URL-encoded as UTF-8 and joined with "&", so the configured comment
                // URL must already contain a query string.
                String encodeParams = UrlEncodingHelper.encode(GsonUtils.toJson(params), "utf-8");
                String url = GlobalConfigManager.getInstance().
                        getServerConfig().
                        getWeexResource().
                        elComments + "&params=" +
                        encodeParams;
                SchemeRouter.handleUri(activity, url);
                return null;
            }
        });
    }

    /**
     * Unlike share and openComments, this runs without a login check. Its only parameter is the
     * anchor id, sent as "bigtypeid".
     */
    public void openNotice() {
        GlobalConfigManager.getInstance().onConfigReady(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Map<String, Object> params = new HashMap<>();
                params.put("bigtypeid", video.getAnchorid());
                String encodeParams = UrlEncodingHelper.encode(GsonUtils.toJson(params), "utf-8");

                // The anchor's nickname is stored in the static WXELNoticeModule.title field
                // before routing, and it stays there until it is set again.
                WXELNoticeModule.title = video.getAnchorInfo().getNickName();

                String url = GlobalConfigManager.getInstance().
                        getServerConfig().
                        getWeexResource().
                        elNotice + "&params=" +
                        encodeParams;
                SchemeRouter.handleUri(activity, url);
                return null;
            }
        });
    }

    /**
     * Must be called before any action. Replacing the video changes what later actions, including
     * pending config callbacks, will read.
     */
    public void setVideo(VideoInfoEntity video) {
        this.video = video;
    }
}
