/*
 * Exposes the backend activity configuration to Weex script through getResource. If the configs
 * aren't loaded yet, it asks GlobalConfigManager to fetch them and answers from the fetch
 * callback; otherwise it answers at once. Either way the configs go to JSON with Gson and are
 * parsed back with fastjson, so the script receives plain JSON values.
 */
package com.obtara.easylive.weex.module;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.net.okhttp.GsonUtils;

import java.util.concurrent.Callable;

public class WXELActivityConfigModule extends WXModule {

    /**
     * 获取后台资源动态配置
     */
    @JSMethod
    public void getResource(final JSCallback callback) {
        if (GlobalConfigManager.getInstance().getActivityConfigs() == null) {
            GlobalConfigManager.getInstance().fetchActivityConfigs(new Callable(){
                @Override
                public Void call() throws Exception {
                    callback.invoke(JSON.parse(GsonUtils.toJson(GlobalConfigManager.getInstance().getActivityConfigs())));
                    return null;
                }
            });
        } else {
            callback.invoke(JSON.parse(GsonUtils.toJson(GlobalConfigManager.getInstance().getActivityConfigs())));
        }
    }
}
