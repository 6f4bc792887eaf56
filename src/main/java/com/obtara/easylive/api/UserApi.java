package com.obtara.easylive.api;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.a_2;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.e.c;
import com.lzy.okgo.e.d;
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
     * Login, SSO, bind-phone and some angel calls use liveUrl; most others use apiUrl and session
     * calls use roomUrl. The base picks the server path, so keep each call on its own base.
     */
    public void loginWithPhoneVerify(Object tag, String phone, String code, ApiResponseListener<BaseUserInfo> listener) {
        c request = a_2.a(liveUrl("loginwithphoneverify"))
                .a(tag)
                .a("phone", phone)
                .a("code", code)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<BaseUserInfo>(listener));
    }

    public void ssoEntry(Object tag, String ssoType, String ssoUid, String ssoCode, ApiResponseListener<TempUser> listener) {
        c request = a_2.a(liveUrl("sso_entry"))
                .a(tag)
                .a(CacheMode.NO_CACHE)
                .a("sso_type", ssoType)
                .a("sso_code", ssoCode);
        // Only the Mi account type sends sso_uid; for every other type ssoUid is dropped and the
        // server gets just sso_type and sso_code.
        if (AccountType.ACCOUNT_TYPE_MI.getName().equals(ssoType)) {
            request.a("sso_uid", ssoUid);
        }
        request.a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<TempUser>(listener));
    }

    public void logout(Object tag, ApiResponseListener<String> listener) {
        // The endpoint string is part of the URL, so changing its spelling changes the request
        // path.
        c request = a_2.a(liveUrl("llogout")).a(tag).a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    /**
     * The device parameters are added before anything else; getUserInfo, the two followUser calls
     * and getServerConfigs are the only builder-style calls here that carry them.
     */
    public void getUserInfo(Object tag, int userId, ApiResponseListener<SimpleUserInfo> listener) {
        c request = a_2.a(apiUrl("getuserinfo"));
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.a(tag)
                .a("userid", userId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<SimpleUserInfo>(listener));

    }

    /**
     * The field name imgdata takes a list of files, so the single photo is wrapped in a
     * one-element list.
     */
    public void uploadUserPhoto(Object tag, File file, ApiResponseListener<SimpleUserInfo> listener) {
        d request = a_2.b(apiUrl("uploaduserphoto"))
                .a(tag);
        // When the check fails the upload is still sent, only with no imgdata field.
        if (!EmptyUtils.isNull(file)) {
            List<File> fileList = new ArrayList<File>();
            fileList.add(file);
            request.a("imgdata", fileList);
        }
        request.a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<SimpleUserInfo>(listener));
    }

    /**
     * setNickname and the two setters below are queued through RequestManager with the tag, as are
     * the list, bind and feedback calls. The other calls use the builder chain with
     * CacheMode.NO_CACHE, so their replies are not served from cache.
     */
    public void setNickname(Object tag, String nickname, ApiResponseListener<SimpleUserInfo> listener) {
        String url = apiUrl("setuserinfo");
        // Nickname, signature and gender all go to setuserinfo; the "type" value names the field,
        // and the value goes under a key of the same name.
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
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, SimpleUserInfo.class, listener).addParam("type", "gender").addParam("gender", gender);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    /**
     * start and num page the list; the same pair is used by the fans, angel and blacklist calls
     * below.
     */
    public void getFollowList(Object tag, int userId, int start, int num, ApiResponseListener<List<BaseUserInfo>> listener) {
        String url = apiUrl("getfollowlist");
        // The anonymous TypeToken subclass keeps ArrayList<BaseUserInfo> as the runtime type,
        // which a plain class literal cannot carry through erasure.
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, new TypeToken<ArrayList<BaseUserInfo>>() {
        }.getType(), listener).addParam("userid", userId).addParam("start", start).addParam("num", num);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void getFansList(Object tag, int userId, int start, int num, ApiResponseListener<List<BaseUserInfo>> listener) {
        String url = apiUrl("getfanslist");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, new TypeToken<ArrayList<BaseUserInfo>>() {
        }.getType(), listener).addParam("userid", userId).addParam("start", start).addParam("num", num);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    /**
     * The anchor id goes under the key userid, not anchorid.
     */
    public void getAnchorAngelList(Object tag, int anchorId, int start, int num, ApiResponseListener<List<BaseUserInfo>> listener) {
        String url = liveUrl("getanchorangellist");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, new TypeToken<ArrayList<BaseUserInfo>>() {
        }.getType(), listener).addParam("userid", anchorId).addParam("start", start).addParam("num", num);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void getBlacklist(Object tag, int start, int num, ApiResponseListener<List<BaseUserInfo>> listener) {
        String url = apiUrl("getblacklist");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, new TypeToken<ArrayList<BaseUserInfo>>() {
        }.getType(), listener)
                .addParam("start", start)
                .addParam("num", num);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    /**
     * removeblacklist and blacklist take the same single userid key.
     */
    public void removeFromBlacklist(Object tag, int userId, ApiResponseListener<String> listener) {
        c request = a_2.a(apiUrl("removeblacklist"))
                .a(tag)
                .a("userid", userId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    public void addToBlacklist(Object tag, int userId, ApiResponseListener<String> listener) {
        c request = a_2.a(apiUrl("blacklist"))
                .a(tag)
                .a("userid", userId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    /**
     * The raw listener means the reply type is fixed by String.class, not by the listener's type.
     */
    public void removeMyLive(Object tag, int sessionId, ApiResponseListener listener) {
        String url = roomUrl("removemylive");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, String.class, listener).addParam("sessionid", sessionId);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void followUser(Object tag, int anchorId, ApiResponseListener<String> listener) {
        c request = a_2.a(apiUrl("followuser"));
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.a(tag)
                .a("follow", anchorId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    /**
     * The follow key carries a whole list as one string, unlike followUser, which sends a single
     * int.
     */
    public void followUserList(Object tag, String followList, ApiResponseListener<String> listener) {
        c request = a_2.a(apiUrl("followuserlist"))
                .a(tag)
                .a("follow", followList)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    /**
     * Same endpoint as followUser, with sessionid added.
     */
    public void followUserInSession(Object tag, int userid, int sessionId, ApiResponseListener<String> listener) {
        c request = a_2.a(apiUrl("followuser"));
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.a(tag)
                .a("follow", userid)
                .a("sessionid", sessionId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    /**
     * userList is sent as one string under the follow key, the same key the follow calls use.
     */
    public void cancelFollow(Object tag, String userList, ApiResponseListener<String> listener) {
        c request = a_2.a(apiUrl("cancelfollow"))
                .a(tag)
                .a("follow", userList)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    /**
     * The admin role is tied to a session, so sessionId goes with userId; cancelAdmin sends the
     * same pair.
     */
    public void setAdmin(Object tag, int userId, int sessionId, ApiResponseListener<String> listener) {
        c request = a_2.a(apiUrl("setadmin"))
                .a(tag)
                .a("userid", userId)
                .a("sessionid", sessionId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    public void cancelAdmin(Object tag, int userId, int sessionId, ApiResponseListener<String> listener) {
        // The endpoint string is part of the URL, so changing its spelling changes the request
        // path.
        c request = a_2.a(apiUrl("cancleadmin"))
                .a(tag)
                .a("userid", userId)
                .a("sessionid", sessionId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    public void getAdminList(Object tag, ApiResponseListener<List<SimpleUserInfo>> listener) {
        c request = a_2.a(apiUrl("getadminlist"))
                .a(tag)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<List<SimpleUserInfo>>(listener));
    }

    /**
     * type and content are passed as given; the user and session identify what is reported.
     */
    public void addReport(Object tag, int userId, int sessionId, int type, String content, ApiResponseListener<String> listener) {
        c request = a_2.a(apiUrl("addreport"))
                .a(tag)
                .a("userid", userId)
                .a("sessionid", sessionId)
                .a("type", type)
                .a("content", content)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    /**
     * This only sends the phone number; the code for it goes to firstBindPhone.
     */
    public void prepareBindPhone(Object tag, String phone, ApiResponseListener<BindPhoneInfo> listener) {
        c request = a_2.a(liveUrl("preparebindphone"))
                .a(tag)
                .a("phone", phone)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<BindPhoneInfo>(listener));
    }

    public void firstBindPhone(Object tag, String phone, String code, ApiResponseListener<String> listener) {
        c request = a_2.a(liveUrl("firstbindphone"))
                .a(tag)
                .a("phone", phone)
                .a("code", code)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    /**
     * The old and new numbers are sent together as phone and rephone; verifyBindPhone sends the
     * same pair plus the code.
     */
    public void bindPhone(Object tag, String phone, String rePhone, ApiResponseListener<BindPhoneInfo> listener) {
        String url = liveUrl("bindphone");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, BindPhoneInfo.class, listener).addParam("phone", phone).addParam("rephone", rePhone);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void verifyBindPhone(Object tag, String phone, String rePhone, String code, ApiResponseListener<String> listener) {
        final String url = liveUrl("verifybindphone");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, String.class, listener).addParam("phone", phone).addParam("rephone", rePhone).addParam("code", code);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    /**
     * The parameter order differs from the argument order; each is matched by key, so the order
     * does not matter.
     */
    public void feedback(Object tag, String content, String phone, ApiResponseListener<String> listener) {
        final String url = apiUrl("feedback");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, String.class, listener).addParam("phone", phone).addParam("content", content);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void getServerConfigs(Object tag, ApiResponseListener<ServerConfig> listener) {
        c request = a_2.a(apiUrl("serverconfigs"));
        DeviceInfoManager.getInstance().appendDeviceParams(request);
        request.a(tag)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<ServerConfig>(listener));
    }

    /**
     * The position argument is sent under the key type.
     */
    public void getCustomizedMsg(Object tag, String position, ApiResponseListener<CustomizedMsg> listener) {
        c request = a_2.a(apiUrl("customizedmsg"))
                .a(tag)
                .a(CacheMode.NO_CACHE)
                .a("type", position);
        request.a(new ApiCallback<CustomizedMsg>(listener));
    }

    /**
     * Device parameters are added to the factory request here, before it is queued.
     */
    public void getUserRemindNums(Object tag, ApiResponseListener<UserEvent> listener) {
        String url = apiUrl("getuserremindnums");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, UserEvent.class, listener);
        DeviceInfoManager.getInstance().appendDeviceParams(apiRequest);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    /**
     * No listener is taken and the success body is discarded, so the caller never learns the
     * outcome.
     */
    public void callSchemeJumpCallback(Object tag, String cbUrl) {
        c request = a_2.a(roomUrl("cbschemajumpcallback"))
                .a(tag)
                .a("cburl", cbUrl)
                .a(CacheMode.NO_CACHE);
        request.a(new StringCallback() {
            @Override
            public void onSuccess(String t, okhttp3.Call call, okhttp3.Response response) {
            }
        });
    }

    /**
     * Both ids are sent as strings here, while other calls send ids as ints.
     */
    public void getSessionInfo(Object tag, String anchorId, String sessionId, ApiResponseListener<SessionInfo> listener) {
        c request = a_2.a(roomUrl("getsessioninfo"))
                .a(tag)
                .a("anchorid", anchorId)
                .a("sessionid", sessionId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<SessionInfo>(listener));
    }

    /**
     * The anchor id goes under userid, and the callback is raw, so the result type is fixed only
     * by the listener passed in.
     */
    public void checkUserRelation(Object tag, int anchorId, ApiResponseListener listener) {
        c request = a_2.a(apiUrl("checkuserrelation"))
                .a(tag)
                .a("userid", anchorId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback(listener));
    }

    /**
     * The anchor id goes under userid; type selects the ranking.
     */
    public void getContributorsRank(Object tag, int anchorId, int type, ApiResponseListener<ContributeRankResult> listener) {
        c request = a_2.a(apiUrl("getcontributorsrank"))
                .a(tag)
                .a("userid", anchorId)
                .a("type", type)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<ContributeRankResult>(listener));
    }

    /**
     * sso_type is fixed, so only the code comes from the caller.
     */
    public void bindTortavio(Object tag, String ssoCode, ApiResponseListener<String> listener) {
        final String url = liveUrl("bindchangba");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, String.class, listener).addParam("sso_type", "tortavio").addParam("sso_code", ssoCode);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    public void unbindTortavio(Object tag, ApiResponseListener<String> listener) {
        final String url = liveUrl("unbindchangba");
        ApiRequest apiRequest = RequestFactory.getInstance().newRequest(url, String.class, listener);
        RequestManager.addRequest(apiRequest.build(), tag);
    }

    /**
     * ranktype is a string key and type an int, both passed as given.
     */
    public void getRankList(Object tag, String ranktype, int type, ApiResponseListener<List<ContributionUserInfo>> listener) {
        c request = a_2.a(apiUrl("getranklist"))
                .a(tag)
                .a("ranktype", ranktype)
                .a("type", type)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<List<ContributionUserInfo>>(listener));
    }

    /**
     * This call sends both anchorid and userid, unlike the rank and relation calls that send the
     * anchor as userid.
     */
    public void getAnchorAngelLevel(Object tag, int anchorId, int userId, ApiResponseListener<String> listener) {
        c request = a_2.a(liveUrl("getanchorangellevel"))
                .a(tag)
                .a("anchorid", anchorId)
                .a("userid", userId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<String>(listener));
    }

    /**
     * num limits how many anchors come back.
     */
    public void getRecommendAnchor(Object tag, int num, ApiResponseListener<List<SimpleUserInfo>> listener) {
        c request = a_2.a(apiUrl("getrecommendanchor"))
                .a(tag)
                .a("num", num)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<List<SimpleUserInfo>>(listener));
    }

    /**
     * The account type of a user as a number (callers treat 4 and 6 as special accounts).
     */
    public void getUserType(Object tag, int userId, ApiResponseListener<Integer> listener) {
        c request = a_2.a(apiUrl("getusertype"))
                .a(tag)
                .a("userid", userId)
                .a(CacheMode.NO_CACHE);
        request.a(new ApiCallback<Integer>(listener));
    }

}
