/*
 * Lets Weex script read and replace the current user held by UserSession. getUser serializes the
 * user info with Gson and parses it with fastjson, so the callback receives plain JSON values.
 * setUser reads a JSON string into BaseUserInfo and passes it to UserSession.updateUser.
 */
package com.obtara.easylive.weex.module;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.net.okhttp.GsonUtils;

public class WXELUserModule extends WXModule {


	@JSMethod
	public void getUser(JSCallback callback) {
		callback.invoke(JSON.parse(GsonUtils.toJson(UserSession.getUserInfo())));
	}

	@JSMethod
	public void setUser(String userStr) {
		BaseUserInfo userInfo = GsonUtils.fromJson(userStr, BaseUserInfo.class);
		UserSession.updateUser(userInfo);
	}

}
