// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: start-up and the registries of modules and
// components that WXSDKInstance creates from. There is no JS engine; pages are not executed.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, String> customOptions = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXModule>> modules = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new ConcurrentHashMap<>();
    private static volatile Application application;
    private static volatile InitConfig config;

    public static void addCustomOptions(String key, String value) {
        if (key != null && value != null) {
            customOptions.put(key, value);
        }
    }

    public static void initialize(Application app, InitConfig initConfig) {
        application = app;
        config = initConfig;
    }

    public static boolean isInitialized() {
        return application != null;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(moduleName) || moduleClass == null) {
            throw new WXException("Module name and class must not be empty: " + moduleName);
        }
        modules.put(moduleName, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        if (TextUtils.isEmpty(type) || componentClass == null) {
            throw new WXException("Component type and class must not be empty: " + type);
        }
        components.put(type, componentClass);
        return true;
    }

    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        return moduleName == null ? null : modules.get(moduleName);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return type == null ? null : components.get(type);
    }

    public static Map<String, String> getCustomOptions() {
        return new HashMap<>(customOptions);
    }

    public static IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return config == null ? null : config.getImgAdapter();
    }

    public static IWXJSExceptionAdapter getIWXJSExceptionAdapter() {
        return config == null ? null : config.getJSExceptionAdapter();
    }
}
