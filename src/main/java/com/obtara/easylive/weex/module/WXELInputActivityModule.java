/*
 * Opens WXELInputActivity for a Weex page and returns the text it produces through a JS callback.
 * show copies each entry of a JSON string map into intent extras, adds the instance id, and
 * registers the module with EventBus once. The result comes back as a MessageEvent named
 * "onELWXInput" plus that instance id, and its object is handed to the stored callback.
 */
package com.obtara.easylive.weex.module;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.weex.activity.WXELInputActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WXELInputActivityModule extends WXModule {
    /**
     * Holds only the latest show callback; each call replaces the one before.
     */
    private JSCallback callback;
    /**
     * Keeps the module to a single EventBus registration across repeated show calls. That
     * registration is released in onActivityDestroy.
     */
    private boolean registed = false;

    @JSMethod
    public void show(String text, JSCallback callback) {
        this.callback = callback;
        if (!registed) {
            registed = true;
            EventBus.getDefault().register(this);
        }

        Map<String, String> maps = GsonUtils.fromJson(text, new TypeToken<HashMap<String, String>>() {
        }.getType());
        Intent intent = new Intent(mWXSDKInstance.getContext(), WXELInputActivity.class);
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.putExtra("instanceId", mWXSDKInstance.getInstanceId());
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (registed) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onInput(MessageEvent event) {
        // The instance id suffix keeps pages apart, e.g. instance "3" answers only to
        // "onELWXInput3".
        if (event.getEvent().equals("onELWXInput" + mWXSDKInstance.getInstanceId())) {
            callback.invoke(event.getObj());
        }
    }
}
