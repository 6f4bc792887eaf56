/*
 * Drives phone-based sign-up. registerWithPhone sends the number, registerWithPhoneVerify sends
 * the number with the received code, and userRegister posts the profile. The first two are GET
 * requests with caching off. userRegister attaches different credentials depending on the account
 * type.
 */
package com.obtara.easylive.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.PostRequest;
import com.obtara.easylive.model.AccountType;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.RegisterCode;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.okhttp.JsonCallback;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;

import java.io.File;
import java.util.ArrayList;

public class RegisterApi extends BaseApi {

    //根据手机注册
    public void registerWithPhone(Object object, String phone, final ApiResponseListener<RegisterCode> listener) {

        String url = liveUrl("registerwithphone");
        OkGo.get(url)
                .tag(object)
                .params("phone", phone)
                .cacheMode(CacheMode.NO_CACHE)//只请求网络，不读缓存，成功后也不缓存
                .execute(new JsonCallback<RegisterCode>(listener));
    }

    //验证验证码
    public void registerWithPhoneVerify(Object object, String phone, String verifyCode, final ApiResponseListener<RegisterCode> listener) {

        String url = liveUrl("registerwithphoneverify");
        OkGo.get(url)
                .tag(object)
                .params("phone", phone)
                .params("code", verifyCode)
                .cacheMode(CacheMode.NO_CACHE)//只请求网络，不读缓存，成功后也不缓存
                .execute(new JsonCallback<RegisterCode>(listener));
    }


    //用户注册
    public void userRegister(Object object, String nickName, int gender, AccountType accountType, String verifyCode, String phone, String cbuserid, String ssocode, String ssopenid, File imageData, final ApiResponseListener<BaseUserInfo> listener) {

        String url = liveUrl("userregister");
        PostRequest request = OkGo.post(url);
        // accountType must be non-null, since getName and getIntType are called on it.
        request.tag(object)
                .params("nickname", nickName)
                .params("gender", gender)
                .params("sso_type", accountType.getName())
                .cacheMode(CacheMode.NO_CACHE);//只请求网络，不读缓存，成功后也不缓存

        // The cacheMode call ends the chain but not the request: the image and account fields are
        // added to the same object, which runs only at execute. A null imageData sends no imgdata
        // part.
        if (!EmptyUtils.isNull(imageData)) {
            ArrayList<File> imageFiles = new ArrayList<>();
            imageFiles.add(imageData);
            request.addFileParams("imgdata", imageFiles);
        }

        // Phone accounts are matched by int type and send verify_code and phone, plus cbuserid
        // only when it is non-empty. Every other type sends sso_code and sso_openid instead, and
        // the phone fields are dropped.
        if (AccountType.ACCOUNT_TYPE_PHONE.getIntType() == accountType.getIntType()) {//手机号码登录
            request.params("verify_code", verifyCode);
            request.params("phone", phone);
            if (CommonUtil.isNotEmpty(cbuserid)) {
                request.params("cbuserid", cbuserid);
            }
        } else {
            request.params("sso_code", ssocode);
            request.params("sso_openid", ssopenid);
        }
        request.execute(new JsonCallback<BaseUserInfo>(listener));

    }
}
