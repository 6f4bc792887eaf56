/*
 * Turns a link string into in-app navigation. handleUri parses it and branches on the scheme.
 * Links with the two custom schemes are dispatched on their "ac" query parameter to activities,
 * ARouter routes or main-screen tabs. http and https open the in-app browser, and any other scheme
 * goes to the system as an ACTION_VIEW intent. handleUriWithCallback is a narrower entry for
 * custom-scheme links that also carries a page title. Several branches re-enter handleUri with a
 * generated link: "home" does so via getHomeUri, and openMyLiveWeex does so with a configured weex
 * address.
 */
package com.obtara.easylive.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortavio.live.R;
import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.tortavio.weex.util.WeexUtil;
import com.google.gson.reflect.TypeToken;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.global.BrowserActivity;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.golden.PersonalGoldActivity;
import com.obtara.easylive.live.auth.ZhimaAuthActivity;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.screenrecord.activity.ScreenRecordPlayerActivity;
import com.obtara.easylive.live.session.SessionRedirectActivity;
import com.obtara.easylive.main.ActivityRankActivity;
import com.obtara.easylive.main.MoreFollowPersonActivity;
import com.obtara.easylive.main.RankActivity;
import com.obtara.easylive.main.TopicHotLiveActivity;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.model.Topic;
import com.obtara.easylive.model.personal.ShortVideo;
import com.obtara.easylive.model.user.PhotoInfo;
import com.obtara.easylive.net.okhttp.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class SchemeRouter {

    /**
     * Empty input, or a string whose parse throws, does nothing. For custom schemes the server
     * callback is sent before dispatch, so it fires for every ac value. An ac value that matches
     * no branch, or is absent, leads to nothing beyond that callback.
     */
    public static void handleUri(Activity activity, String uri) {
        if (CommonUtil.isEmpty(uri)) {
            return;
        }
        Uri data = null;
        try {
            data = Uri.parse(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null) {
            return;
        }
        String scheme = data.getScheme();
        if (TextUtils.equals(scheme, "xiaochangmars") || TextUtils.equals(scheme, "liveapp")) {
            String acValue = data.getQueryParameter("ac");
            sendCallback(activity, data);
            if ("live".equals(acValue)) {
                SessionRedirectActivity.start(activity,
                        data.getQueryParameter("uid"),
                        data.getQueryParameter("sid"));
            } else if ("userinfo".equals(acValue)) {
                // openMyLiveWeex returns without navigating when uid belongs to the signed-in
                // user.
                openMyLiveWeex(activity, ParseUtils.parseIntOrZero(data.getQueryParameter("uid")));
            } else if ("payment".equals(acValue)) {//ac=payment
                PersonalGoldActivity.start(activity);
            } else if ("home".equals(acValue)){
                // The generated link lands in the follows, hotrank or discovery branch below. It
                // carries no isneedcallback, so this recursion sends no second callback.
                handleUri(activity, getHomeUri(data));
            }  else if("follower".equals(acValue)) {//粉丝
                // A userid or gender that parses to 0 falls back to the signed-in user's values.
                // datamodel 0 here and 1 for followee select which list the shared fans route
                // shows.
                int userId = ParseUtils.parseIntOrZero(data.getQueryParameter("userid"));
                userId = userId == 0 ? UserSession.getUserInfo().userId: userId;
                int gender = ParseUtils.parseIntOrZero(data.getQueryParameter("gender"));
                gender = gender == 0 ? UserSession.getUserInfo().gender : gender;
                ARouter.getInstance().build("/easylive/personal/fans").withInt("datamodel",0).withInt("userid",userId)
                        .withInt("gender",gender).navigation();
            } else if("followee".equals(acValue)) {//关注
                int userId = ParseUtils.parseIntOrZero(data.getQueryParameter("userid"));
                userId = userId == 0 ? UserSession.getUserInfo().userId: userId;
                int gender = ParseUtils.parseIntOrZero(data.getQueryParameter("gender"));
                gender = gender == 0 ? UserSession.getUserInfo().gender : gender;
                ARouter.getInstance().build("/easylive/personal/fans").withInt("datamodel",1).withInt("userid",userId)
                        .withInt("gender",gender).navigation();
            } else if("income".equals(acValue)) {
                ARouter.getInstance().build("/easylive/personal/income").navigation();
            } else if ("webview".equals(acValue)) {//ac=webview
                String targetUri = data.getQueryParameter("url");
                if (targetUri != null) {
                    openBrowser(activity, targetUri);
                }
            } else if ("livepublish".equals(acValue)) {//ac=livepublish
                StatsUtils.onEvent(activity, "唱吧唤醒火星");
                FlagHolder.enabled = true;
                // livetype stays 1 when it is missing or not an integer. Integer.valueOf on null
                // throws NumberFormatException, which the empty catch absorbs.
                int liveType = 1;
                try{
                    liveType = Integer.valueOf(data.getQueryParameter("livetype"));
                }catch (Exception e){}
                LivePublishActivity.start(activity, liveType);
            } else if ("authidentity".equals(acValue)) {
                StatsUtils.onEvent(activity, "实名认证_进入机器" , "h5");
                ZhimaAuthActivity.launch(activity);
            } else if ("recommendusers".equals(acValue)) {//推荐才艺人
                MoreFollowPersonActivity.start(activity, activity.getString(R.string.talent_recommend));
            } else if ("livetag".equals(acValue)) {//话题榜
                String topicId = data.getQueryParameter("customized");
                TopicHotLiveActivity.launch(activity, new Topic(ParseUtils.parseIntOrZero(topicId), ""));
            } else if ("activityrank".equals(acValue)) {//活动排行榜
                ActivityRankActivity.start(activity, data.getQueryParameter("customized"));
            } else if ("getaudiohotrank".equals(acValue)) {
                ARouter.getInstance().build("/easylive/hotAudioLive").withBoolean("isHotAudioLive", true).navigation();
            } else if ("audiolive".equals(acValue)) {//音频直播
                // Arguments are the main pager index, then the sub-tab index. hotrank and newbie
                // open the same tab (0, 1).
                openMainTab(0, 2);
            } else if ("hotrank".equals(acValue)) {
                openMainTab(0, 1);
            } else if ("newbie".equals(acValue)) {
                openMainTab(0, 1);
            } else if ("discovery".equals(acValue)) {
                openMainTab(1, 0);
            } else if ("follows".equals(acValue)) {
                openMainTab(0, 0);
            } else if ("profile".equals(acValue)) {
                openMainTab(3, 0);
            } else if ("marsweex".equals(acValue)) {//ac=marsweex
                // showmode picks the two transition values, and the whole original link, not only
                // a path, is passed on as weexUrl.
                int[] transition = WeexUtil.generateARouterTransition(data.getQueryParameter("showmode"));
                ARouter.getInstance().build("/easylive_liblive/weex").withString("weexUrl", uri)
                        .withTransition(transition[0], transition[1]).navigation(activity);
            } else if ("elmyheadphoto".equals(acValue)) {
                String userInfo = data.getQueryParameter("userinfo");
                if (!TextUtils.isEmpty(userInfo)) {
                    // userinfo is a JSON string decoded into SimpleUserInfo. An empty value skips
                    // navigation.
                    SimpleUserInfo user = GsonUtils.fromJson(userInfo, SimpleUserInfo.class);
                    ARouter.getInstance().build("/easylive/personal/headphoto").withSerializable("userinfo", user).navigation(activity);
                }
            } else if ("eleditpersonal".equals(acValue)) {
                ARouter.getInstance().build("/easylive/personal/edit").withSerializable("userinfo", UserSession.getUserInfo()).navigation(activity);
            } else if ("elmyangel".equals(acValue)) {
                ARouter.getInstance().build("/easylive/personal/angel").withInt("userid", ParseUtils.parseIntOrZero(data.getQueryParameter("userid"))).navigation(activity);
            } else if ("elmycontributorrank".equals(acValue)) {
                RankActivity.startContributeRank(activity, ParseUtils.parseIntOrZero(data.getQueryParameter("rankuserid")));
            } else if ("elmyrelation".equals(acValue)) {
                ARouter.getInstance().build("/easylive/personal/relation").withInt("userid", ParseUtils.parseIntOrZero(data.getQueryParameter("userid"))).navigation(activity);
            } else if ("elsetting".equals(acValue)) {
                ARouter.getInstance().build("/easylive/personal/setting").withSerializable("userinfo", UserSession.getUserInfo()).navigation(activity);
            } else if ("elmylevel".equals(acValue)) {
                ARouter.getInstance().build("/easylive/personal/level").withSerializable("userinfo", UserSession.getUserInfo()).navigation(activity);
            } else if ("jumpspecificpage".equals(acValue)) {
                 jumpSpecificPage(data);
            } else if ("elmyproductdetail".equals(acValue)) {
                int index;
                int userId;
                int type;
                // index, userid and type must all parse as integers. A missing one also makes
                // parseInt throw NumberFormatException, and the link is then dropped after its
                // callback was already sent.
                try {
                    index = Integer.parseInt(data.getQueryParameter("index"));
                    userId = Integer.parseInt(data.getQueryParameter("userid"));
                    type = Integer.parseInt(data.getQueryParameter("type"));
                } catch (NumberFormatException e) {
                    return;
                }
                String listMsg = data.getQueryParameter("list");
                // type selects how the JSON in list is decoded and opened. 2 is a SessionInfo list
                // handed to LiveNavigator.openAt at index, 1 is PhotoInfo for the gallery route,
                // and 0 is ShortVideo for ScreenRecordPlayerActivity. Any other type does nothing.
                switch (type) {
                    case 2:
                        final ArrayList<SessionInfo> sessionInfos = (ArrayList<SessionInfo>) GsonUtils.fromJson(
                                listMsg,
                                new TypeToken<ArrayList<SessionInfo>>(){}.getType());
                        LiveNavigator.openAt(activity, sessionInfos, index, "elmyproductdetail", "");
                        break;

                    case 1:
                        StatsUtils.onEvent(activity, "个人主页_作品_相册_点击查看照片");
                        final ArrayList<PhotoInfo> photoInfos = (ArrayList<PhotoInfo>) GsonUtils.fromJson(
                                listMsg,
                                new TypeToken<ArrayList<PhotoInfo>>(){}.getType());
                        ARouter.getInstance().build("/easylive/personal/production/gallery")
                                .withInt("index", index)
                                .withInt("userId", userId)
                                .withSerializable("photoInfos", photoInfos)
                                .navigation(activity);
                        break;
                    case 0: {
                        //视频
                        StatsUtils.onEvent(activity, "个人主页_作品_小视频_点击小视频");
                        final ArrayList<ShortVideo> shortVideos = (ArrayList<ShortVideo>) GsonUtils.fromJson(
                                listMsg,
                                new TypeToken<ArrayList<ShortVideo>>(){}.getType());
                        Intent intent = ScreenRecordPlayerActivity.newIntent(activity, userId, index, shortVideos);
                        activity.startActivity(intent);
                    }
                    break;
                    default:
                        break;
                }
            } else if ("elmyproduct".equals(acValue)) {
                int index = ParseUtils.parseIntOrZero(data.getQueryParameter("index"));
                // The signed-in user's id is given to parseInt as the fallback for userid, unlike
                // the zero default used by most branches.
                int userId = ParseUtils.parseInt(data.getQueryParameter("userid"), UserSession.getUserInfo().userId);
                ARouter.getInstance().build("/easylive/personal/production").withInt("index", index).withInt("userid", userId).navigation(activity);
            } else if ("elrankjump".equals(acValue)) {
                // true selects the normal rank route and false the fans rank route in
                // openRankPage.
                openRankPage(data, true);
            } else if ("fansgroup".equals(acValue)) {
                openRankPage(data, false);
            } else if ("saveImage".equals(acValue)) {
                String saveUrl = data.getQueryParameter("imageURL");
                if (saveUrl != null) {
                    ImageUtils.saveImageFromUrl(activity, saveUrl);
                }
            } else if ("shortvideodetail".equals(acValue)) {
                String videoId = data.getQueryParameter("videoid");
                ARouter.getInstance().build("/easylive/video_user/shortlive").withString("videoid", videoId).navigation(activity);
            } else if ("share".equals(acValue)) {
                String type = data.getQueryParameter("type");
                String videoId = data.getQueryParameter("videoid");
                String sharedUser = data.getQueryParameter("uid");
                String source = data.getQueryParameter("source");
                // Only the shortvideo share type is routed. Other types are ignored apart from the
                // callback.
                if ("shortvideo".equals(type)) {
                    ARouter.getInstance().build("/easylive/short_video/share")
                            .withString("videoid", videoId)
                            .withString("uid", sharedUser)
                            .withString("source", source)
                            .navigation(activity);
                }
            } else if ("shortvideopublish".equals(acValue)) {
                ARouter.getInstance().build("/easylive/short_video/publish").navigation(activity);
            }
        } else if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
            // The parsed Uri is turned back into a string for the in-app browser.
            openBrowser(activity, data.toString());
        } else {
            try {
                // NEW_TASK starts the external handler in its own task. A missing or forbidden
                // handler shows a toast instead of crashing.
                Intent intent = new Intent(Intent.ACTION_VIEW, data);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showShortToast(R.string.start_activity_not_found);
            } catch (SecurityException e) {
                ToastUtil.showShortToast(R.string.start_activity_security);
            }
        }
    }

    /**
     * Maps index to a custom-scheme link: 0 gives follows, 1 gives hotrank, 2 gives discovery, and
     * any other number gives hotrank. For example, index=2 yields the discovery link, which
     * handleUri turns into openMainTab(1, 0).
     */
    @NonNull
    private static String getHomeUri(Uri data) {
        String targetUri;
        switch (ParseUtils.parseIntOrZero(data.getQueryParameter("index"))) {
            case 0:
                targetUri = "xiaochangmars://?ac=follows";
                break;
            case 1:
                targetUri = "xiaochangmars://?ac=hotrank";
                break;
            case 2:
                targetUri = "xiaochangmars://?ac=discovery";
                break;
            default:
                targetUri = "xiaochangmars://?ac=hotrank";
        }
        return targetUri;
    }

    /**
     * index and subindex go straight to openMainTab as the pager and sub-tab, with no range check
     * here.
     */
    private static void jumpSpecificPage(Uri data){
        int pager = ParseUtils.parseIntOrZero(data.getQueryParameter("index"));
        int tab = ParseUtils.parseIntOrZero(data.getQueryParameter("subindex"));
        openMainTab(pager, tab);
    }

    /**
     * ranktype and rankname are forwarded as strings and may be null. The numeric type becomes
     * official_rank_content_type.
     */
    private static void openRankPage(Uri data, boolean single) {
        String rankType = data.getQueryParameter("ranktype");
        String rankName = data.getQueryParameter("rankname");
        int fansContributeType = ParseUtils.parseIntOrZero(data.getQueryParameter("type"));

        String rankPath = single ? "/easylive_liblive/ranknoraml" : "/easylive_liblive/rankfans";
        ARouter.getInstance().build(rankPath)
                .withString("rank_type", rankType)
                .withString("rank_name", rankName)
                .withInt("official_rank_content_type", fansContributeType).navigation();
    }

    /**
     * Only the two custom schemes are acted on; http, https and other schemes are ignored here.
     * webview opens the browser with the given title, and jumpspecificpage opens a tab. Every
     * other ac value is treated as a home link chosen by its index parameter.
     */
    public static void handleUriWithCallback(Activity activity, String uriStr, String title) {
        if (CommonUtil.isEmpty(uriStr)) {
            return;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(uriStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if (TextUtils.equals(scheme, "xiaochangmars") || TextUtils.equals(scheme, "liveapp")) {
            String acValue = uri.getQueryParameter("ac");
            sendCallback(activity, uri);
            if ("webview".equals(acValue)) {
                String targetUri = uri.getQueryParameter("url");
                if (targetUri != null) {
                    openBrowserWithTitle(activity, targetUri, title);
                }
            } else if ("jumpspecificpage".equals(acValue)) {//ac=jumpspecificpage
                jumpSpecificPage(uri);
            } else {
                String params = uri.getQueryParameter("index");
                if (!CommonUtil.isEmpty(params)) {
                }
                handleUri(activity, getHomeUri(uri));
            }
        }
    }

    /**
     * Reports the full link string to the server only when isneedcallback parses to exactly 1. Any
     * other value, or no value, sends nothing.
     */
    private static void sendCallback(Context context, Uri uri) {
        String isNeedCallback = uri.getQueryParameter("isneedcallback");
        if (!CommonUtil.isEmpty(isNeedCallback) && ParseUtils.parseIntOrZero(isNeedCallback) == 1) {
            ApiClient.getInstance().getUserApi().callSchemeJumpCallback(context, uri.toString());
        }
    }

    private static void openBrowser(Activity activity, String uri) {
        BrowserActivity.start(activity, uri);
    }



    private static void openBrowserWithTitle(Activity activity, String uri, String title) {
        BrowserActivity.startWithAd(activity, uri, title);
    }


    /**
     * Does nothing for the signed-in user's own id. Otherwise a Callable is handed to
     * onConfigReady. It builds the profile link from the server-configured elMyLive address plus a
     * URL-encoded JSON params value; for example, userId 42 gives params {"userid":42}. It then
     * routes the link through handleUri, whose branch depends on that address's scheme. The '&'
     * join expects the configured address to already have a query part.
     */
    public static void openMyLiveWeex(final Activity activity, final int userId) {
        if (UserSession.isCurrentUser(userId)) {
            return;
        }
        GlobalConfigManager.getInstance().onConfigReady(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                HashMap<String, Object> params = new HashMap<>();
                params.put("userid", userId);
                String param = GsonUtils.toJson(params);
                String weexUrl = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().elMyLive;
                handleUri(activity, weexUrl + "&params=" + UrlEncodingHelper.encode(param, "utf-8"));
                return null;
            }
        });
    }

    /**
     * Both indexes reach the main route as main_index and sub_index. Callers in this file use
     * pager 0, 1 or 3.
     */
    public static void openMainTab(final int pagerIndex, final int tabIndex) {
        ARouter.getInstance().build("/easylive/main").withInt("main_index", pagerIndex).withInt("sub_index", tabIndex).navigation();
    }

    /**
     * For a fragment route ARouter's navigation returns the created instance, hence the cast. The
     * three strings become its arguments.
     */
    public static Fragment createWeexFragment(String weexUrl, String weexKey, String endStr) {
        return (Fragment) ARouter.getInstance().build("/easylive_liblive/weexfragment")
                .withString("weexUrl", weexUrl)
                .withString("weexKey", weexKey)
                .withString("endStr", endStr)
                .navigation();
    }
}
