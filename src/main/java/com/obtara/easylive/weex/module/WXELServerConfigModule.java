/*
 * Gives Weex script the server-configured weex resource map through getWeexResource. When the map
 * is already present, the callback gets it at once. Otherwise the answer waits for
 * GlobalConfigManager's config-ready callback. If the map is still missing then, the user sees a
 * long network-error toast and the script callback is not invoked.
 */
package com.obtara.easylive.weex.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.utils.ToastUtil;

import java.util.concurrent.Callable;

public class WXELServerConfigModule extends WXModule {
    /**
     * 获取统一配置的weex地址
     */
    @JSMethod
    public void getWeexResource(final JSCallback callback) {
        if (GlobalConfigManager.getInstance().getServerConfig().getWeexResourceMap() == null) {
            GlobalConfigManager.getInstance().onConfigReady(new Callable() {
                @Override
                public Object call() {
                    if(GlobalConfigManager.getInstance().getServerConfig().getWeexResourceMap() != null){
                        callback.invoke(GlobalConfigManager.getInstance().getServerConfig().getWeexResourceMap());
                    }else{
                        ToastUtil.showLongToast("网络错误，请退出后重试");
                    }

                    return null;
                }
            });
        } else {
            callback.invoke(GlobalConfigManager.getInstance().getServerConfig().getWeexResourceMap());
        }
    }
}
