/*
 * Wraps the user, follow, blacklist, admin, phone-binding, ranking and sign-in endpoints of the
 * server behind one method each; every method returns at once and the outcome reaches the caller
 * only through the ApiResponseListener it was given. Requests go out by one of two routes: most
 * build an OkGo GET or POST and execute it with an ApiCallback that wraps the listener, while the
 * rest build an ApiRequest through RequestFactory and hand the built request to
 * RequestManager.addRequest together with the tag. Every OkGo request here is set to
 * CacheMode.NO_CACHE, so OkGo keeps no cached copy of these answers. The class declares no fields,
 * so calls share no state and can be made in any order.
 */
package com.obtara.easylive.api;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.model.AccountType;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.CustomizedMsg;
import com.obtara.easylive.model.ServerConfig;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.model.UserEvent;
import com.obtara.easylive.model.personal.BindPhoneInfo;
import com.obtara.easylive.model.personal.ContributeRankResult;
import com.obtara.easylive.model.personal.ContributionUserInfo;
import com.obtara.easylive.model.personal.TempUser;
import com.obtara.easylive.net.okhttp.ApiCallback;
import com.obtara.easylive.net.okhttp.StringCallback;
import com.obtara.easylive.net.callback.ApiRequest;
import com.obtara.easylive.net.callback.RequestFactory;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.EmptyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 对用户相关的 api 进行封装
 */
public class UserApi extends BaseApi {

    /**
     * Sends the phone number and the code it was sent as query parameters of a GET, and the
     * ApiCallback decodes the reply as a BaseUserInfo for the listener. The tag lets OkGo cancel
     * this request together with any others carrying the same tag.
     */
    public void loginWithPhoneVerify(Object tag, String phone, String code, ApiResponseListener<BaseUserInfo> listener) {
        GetRequest request = OkGo.get(liveUrl("loginwithphoneverify"))
                .tag(tag)
                .params("phone", phone)
                .params("code", code)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<BaseUserInfo>(listener));
    }

    /**
     * Single sign-on entry: sso_type and sso_code are always sent, and the reply is decoded as a
     * TempUser.
     */
    public void ssoEntry(Object tag, String ssoType, String ssoUid, String ssoCode, ApiResponseListener<TempUser> listener) {
        GetRequest request = OkGo.get(liveUrl("sso_entry"))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params("sso_type", ssoType)
                .params("sso_code", ssoCode);
        // Only the MI account type also sends sso_uid; for any other ssoType the ssoUid argument
        // is ignored, so it may be null there.
        if (AccountType.ACCOUNT_TYPE_MI.getName().equals(ssoType)) {
            request.params("sso_uid", ssoUid);
        }
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<TempUser>(listener));
    }

    /**
     * Carries no parameters besides the tag.
     */
    public void logout(Object tag, ApiResponseListener<String> listener) {
        GetRequest request = OkGo.get(liveUrl("llogout")).tag(tag).cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void getUserInfo(Object tag, int userId, ApiResponseListener<SimpleUserInfo> listener) {
        GetRequest request = OkGo.get(apiUrl("getuserinfo"));
        // Device parameters are added to the bare request first, and the tag, user id and cache
        // mode are then chained onto the same request object.
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.tag(tag)
                .params("userid", userId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<SimpleUserInfo>(listener));

    }

    /**
     * Posts the photo as a file part named imgdata and expects the updated SimpleUserInfo back.
     */
    public void uploadUserPhoto(Object tag, File file, ApiResponseListener<SimpleUserInfo> listener) {
        PostRequest request = OkGo.post(apiUrl("uploaduserphoto"))
                .tag(tag);
        // When the file is null no file part is added, but the POST is still executed, so the
        // server receives a request with no image.
        if (!EmptyUtils.isNull(file)) {
            List<File> fileList = new ArrayList<File>();
            fileList.add(file);
            request.addFileParams("imgdata", fileList);
        }
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<SimpleUserInfo>(listener));
    }

    /**
     * setNickname, setSignature and setGender share the setuserinfo endpoint; the type parameter
     * names the field to change and a parameter of that same name carries its new value.
     */
    public void setNickname(Object tag, String nickname, ApiResponseListener<SimpleUserInfo> listener) {
        String url = apiUrl("setuserinfo");
        // For example, a nickname of "abc" is sent as type=nickname and nickname=abc, and the
        // reply is decoded as a SimpleUserInfo.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, SimpleUserInfo.class, listener).addParam("type", "nickname").addParam("nickname", nickname);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void setSignature(Object tag, String signature, ApiResponseListener<SimpleUserInfo> listener) {
        String url = apiUrl("setuserinfo");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, SimpleUserInfo.class, listener).addParam("type", "signature").addParam("signature", signature);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void setGender(Object tag, int gender, ApiResponseListener<SimpleUserInfo> listener) {
        String url = apiUrl("setuserinfo");
        // The gender is passed as an int, so it is sent as its decimal form, for example
        // type=gender and gender=1.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, SimpleUserInfo.class, listener).addParam("type", "gender").addParam("gender", gender);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void getFollowList(Object tag, int userId, int start, int num, ApiResponseListener<List<BaseUserInfo>> listener) {
        String url = apiUrl("getfollowlist");
        // The anonymous TypeToken subclass keeps the generic ArrayList<BaseUserInfo> type at
        // runtime, which a plain class literal cannot express after erasure, so the reply can be
        // decoded into a list of users. start and num page the list.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, new TypeToken<ArrayList<BaseUserInfo>>() {
        }.getType(), listener).addParam("userid", userId).addParam("start", start).addParam("num", num);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void getFansList(Object tag, int userId, int start, int num, ApiResponseListener<List<BaseUserInfo>> listener) {
        String url = apiUrl("getfanslist");
        // Same paging and decoding as the follow list, only against the fans endpoint.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, new TypeToken<ArrayList<BaseUserInfo>>() {
        }.getType(), listener).addParam("userid", userId).addParam("start", start).addParam("num", num);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void getAnchorAngelList(Object tag, int anchorId, int start, int num, ApiResponseListener<List<BaseUserInfo>> listener) {
        String url = liveUrl("getanchorangellist");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, new TypeToken<ArrayList<BaseUserInfo>>() {
        }.getType(), listener).addParam("userid", anchorId).addParam("start", start).addParam("num", num);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void getBlacklist(Object tag, int start, int num, ApiResponseListener<List<BaseUserInfo>> listener) {
        String url = apiUrl("getblacklist");
        // Takes no user id, only start and num for paging.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, new TypeToken<ArrayList<BaseUserInfo>>() {
        }.getType(), listener)
                .addParam("start", start)
                .addParam("num", num);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void removeFromBlacklist(Object tag, int userId, ApiResponseListener<String> listener) {
        // removeFromBlacklist and addToBlacklist differ only in the endpoint; both send the target
        // id as userid.
        GetRequest request = OkGo.get(apiUrl("removeblacklist"))
                .tag(tag)
                .params("userid", userId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void addToBlacklist(Object tag, int userId, ApiResponseListener<String> listener) {
        GetRequest request = OkGo.get(apiUrl("blacklist"))
                .tag(tag)
                .params("userid", userId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void removeMyLive(Object tag, int sessionId, ApiResponseListener listener) {
        String url = roomUrl("removemylive");
        // The listener is a raw type, and the reply is decoded as a String.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, String.class, listener).addParam("sessionid", sessionId);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void followUser(Object tag, int anchorId, ApiResponseListener<String> listener) {
        // Follows one user by id, sending it under the follow parameter with device parameters
        // attached.
        GetRequest request = OkGo.get(apiUrl("followuser"));
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.tag(tag)
                .params("follow", anchorId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void followUserList(Object tag, String followList, ApiResponseListener<String> listener) {
        // Sends the whole followList string as a single follow parameter, unchanged.
        GetRequest request = OkGo.get(apiUrl("followuserlist"))
                .tag(tag)
                .params("follow", followList)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void followUserInSession(Object tag, int userid, int sessionId, ApiResponseListener<String> listener) {
        // Uses the same endpoint as followUser but adds sessionid, so the follow is tied to a live
        // session.
        GetRequest request = OkGo.get(apiUrl("followuser"));
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.tag(tag)
                .params("follow", userid)
                .params("sessionid", sessionId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void cancelFollow(Object tag, String userList, ApiResponseListener<String> listener) {
        // Like followUserList, the userList string goes under the follow parameter, here to the
        // cancel endpoint.
        GetRequest request = OkGo.get(apiUrl("cancelfollow"))
                .tag(tag)
                .params("follow", userList)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void setAdmin(Object tag, int userId, int sessionId, ApiResponseListener<String> listener) {
        // setAdmin and cancelAdmin send the same userid and sessionid pair and differ only in the
        // endpoint.
        GetRequest request = OkGo.get(apiUrl("setadmin"))
                .tag(tag)
                .params("userid", userId)
                .params("sessionid", sessionId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void cancelAdmin(Object tag, int userId, int sessionId, ApiResponseListener<String> listener) {
        GetRequest request = OkGo.get(apiUrl("cancleadmin"))
                .tag(tag)
                .params("userid", userId)
                .params("sessionid", sessionId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void getAdminList(Object tag, ApiResponseListener<List<SimpleUserInfo>> listener) {
        // Sends no parameters besides the tag and expects a list of SimpleUserInfo.
        GetRequest request = OkGo.get(apiUrl("getadminlist"))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<List<SimpleUserInfo>>(listener));
    }

    public void addReport(Object tag, int userId, int sessionId, int type, String content, ApiResponseListener<String> listener) {
        // The report type is sent as an int next to the free-text content, and both ids name the
        // reported user and session.
        GetRequest request = OkGo.get(apiUrl("addreport"))
                .tag(tag)
                .params("userid", userId)
                .params("sessionid", sessionId)
                .params("type", type)
                .params("content", content)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void prepareBindPhone(Object tag, String phone, ApiResponseListener<BindPhoneInfo> listener) {
        // Sends only the phone number and decodes the reply as BindPhoneInfo.
        GetRequest request = OkGo.get(liveUrl("preparebindphone"))
                .tag(tag)
                .params("phone", phone)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<BindPhoneInfo>(listener));
    }

    public void firstBindPhone(Object tag, String phone, String code, ApiResponseListener<String> listener) {
        // Sends the phone number together with its code and expects a plain string reply.
        GetRequest request = OkGo.get(liveUrl("firstbindphone"))
                .tag(tag)
                .params("phone", phone)
                .params("code", code)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void bindPhone(Object tag, String phone, String rePhone, ApiResponseListener<BindPhoneInfo> listener) {
        String url = liveUrl("bindphone");
        // Sends both phone and rephone, and the reply is decoded as BindPhoneInfo.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, BindPhoneInfo.class, listener).addParam("phone", phone).addParam("rephone", rePhone);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void verifyBindPhone(Object tag, String phone, String rePhone, String code, ApiResponseListener<String> listener) {
        final String url = liveUrl("verifybindphone");
        // Sends the same phone and rephone pair as bindPhone plus the code.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, String.class, listener).addParam("phone", phone).addParam("rephone", rePhone).addParam("code", code);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void feedback(Object tag, String content, String phone, ApiResponseListener<String> listener) {
        final String url = apiUrl("feedback");
        // The contact phone and the feedback text go out as two separate parameters of one
        // request.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, String.class, listener).addParam("phone", phone).addParam("content", content);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void getServerConfigs(Object tag, ApiResponseListener<ServerConfig> listener) {
        GetRequest request = OkGo.get(apiUrl("serverconfigs"));
        // Device parameters are the only parameters sent, and the reply is decoded as a
        // ServerConfig.
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.tag(tag)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<ServerConfig>(listener));
    }

    public void getCustomizedMsg(Object tag, String position, ApiResponseListener<CustomizedMsg> listener) {
        GetRequest request = OkGo.get(apiUrl("customizedmsg"))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", position);
        request.execute(new ApiCallback<CustomizedMsg>(listener));
    }

    public void getUserRemindNums(Object tag, ApiResponseListener<UserEvent> listener) {
        String url = apiUrl("getuserremindnums");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, UserEvent.class, listener);
        // Device parameters are appended to the ApiRequest before build is called, on the
        // RequestFactory route rather than on an OkGo request.
        DeviceInfoManager.getInstance().appendDeviceParams(apiRequest);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void callSchemeJumpCallback(Object tag, String cbUrl) {
        // Gives the caller no result: there is no listener, and the reply is not passed anywhere.
        GetRequest request = OkGo.get(roomUrl("cbschemajumpcallback"))
                .tag(tag)
                .params("cburl", cbUrl)
                .cacheMode(CacheMode.NO_CACHE);
        // The anonymous StringCallback overrides only onSuccess and leaves its body empty, so the
        // response text is dropped.
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String t, okhttp3.Call call, okhttp3.Response response) {
            }
        });
    }

    public void getSessionInfo(Object tag, String anchorId, String sessionId, ApiResponseListener<SessionInfo> listener) {
        // Both ids are taken and sent as strings, unlike the int ids used elsewhere in this class.
        GetRequest request = OkGo.get(roomUrl("getsessioninfo"))
                .tag(tag)
                .params("anchorid", anchorId)
                .params("sessionid", sessionId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<SessionInfo>(listener));
    }

    public void checkUserRelation(Object tag, int anchorId, ApiResponseListener listener) {
        GetRequest request = OkGo.get(apiUrl("checkuserrelation"))
                .tag(tag)
                .params("userid", anchorId)
                .cacheMode(CacheMode.NO_CACHE);
        // The raw ApiCallback and raw listener leave the decoded result type unstated, so callers
        // must know what the reply holds.
        request.execute(new ApiCallback(listener));
    }

    public void getContributorsRank(Object tag, int anchorId, int type, ApiResponseListener<ContributeRankResult> listener) {
        // The anchor's id goes under userid, and the int type is sent as given.
        GetRequest request = OkGo.get(apiUrl("getcontributorsrank"))
                .tag(tag)
                .params("userid", anchorId)
                .params("type", type)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<ContributeRankResult>(listener));
    }

    public void bindTortavio(Object tag, String ssoCode, ApiResponseListener<String> listener) {
        final String url = liveUrl("bindchangba");
        // sso_type is fixed in code, so callers supply only the sso code.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, String.class, listener).addParam("sso_type", "tortavio").addParam("sso_code", ssoCode);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void unbindTortavio(Object tag, ApiResponseListener<String> listener) {
        final String url = liveUrl("unbindchangba");
        // Sends no parameters besides the tag.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, String.class, listener);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void getRankList(Object tag, String ranktype, int type, ApiResponseListener<List<ContributionUserInfo>> listener) {
        // The ranktype string and the int type are both sent as given, and the reply is decoded as
        // a list of ContributionUserInfo.
        GetRequest request = OkGo.get(apiUrl("getranklist"))
                .tag(tag)
                .params("ranktype", ranktype)
                .params("type", type)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<List<ContributionUserInfo>>(listener));
    }

    public void getAnchorAngelLevel(Object tag, int anchorId, int userId, ApiResponseListener<String> listener) {
        // Sends both the anchor id and the user id and decodes the reply as a plain String.
        GetRequest request = OkGo.get(liveUrl("getanchorangellevel"))
                .tag(tag)
                .params("anchorid", anchorId)
                .params("userid", userId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<String>(listener));
    }

    public void getRecommendAnchor(Object tag, int num, ApiResponseListener<List<SimpleUserInfo>> listener) {
        // num is the only parameter, and the reply is decoded as a list of SimpleUserInfo.
        GetRequest request = OkGo.get(apiUrl("getrecommendanchor"))
                .tag(tag)
                .params("num", num)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<List<SimpleUserInfo>>(listener));
    }

    /**
     * The account type of a user as a number (callers treat 4 and 6 as special accounts).
     */
    public void getUserType(Object tag, int userId, ApiResponseListener<Integer> listener) {
        // The reply is decoded as an Integer for the listener.
        GetRequest request = OkGo.get(apiUrl("getusertype"))
                .tag(tag)
                .params("userid", userId)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new ApiCallback<Integer>(listener));
    }

}
