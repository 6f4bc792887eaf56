// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: one rendered page.
// There is no JS engine here. Rendering gives the listener a plain root view (a FrameLayout whose content description is
// the bundle URL) through onViewCreated, then onRenderSuccess, both on the main thread. Modules and components come from
// the WXSDKEngine registries: callModuleMethod and createComponent do what a page's calls would do.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final String TAG = "WXSDKInstance";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String instanceId;
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final Map<String, List<JSCallback>> globalEventListeners = new HashMap<>();
    private final List<WXComponent> components = new ArrayList<>();
    private Context context;
    private IWXRenderListener renderListener;
    private FrameLayout rootView;
    private String bundleUrl;
    private String template;
    private Map<String, Object> options;
    private volatile boolean destroyed;

    public WXSDKInstance(Context context) {
        this.context = context;
        this.instanceId = String.valueOf(NEXT_ID.getAndIncrement());
        WXSDKManager.getInstance().add(this);
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    /** Renders a page whose code the caller already loaded (template). */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        Object url = options == null ? null : options.get("bundleUrl");
        startRender(url == null ? pageName : String.valueOf(url), template, options);
    }

    /** Renders the page at url. Nothing is downloaded: the stand-in has no JS engine to run it. */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        startRender(url, null, options);
    }

    private void startRender(String url, String pageTemplate, Map<String, Object> renderOptions) {
        this.bundleUrl = url;
        this.template = pageTemplate;
        this.options = renderOptions == null ? new HashMap<String, Object>() : new HashMap<>(renderOptions);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || context == null) {
                    return;
                }
                rootView = new FrameLayout(context);
                rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rootView.setContentDescription(bundleUrl);
                IWXRenderListener listener = renderListener;
                if (listener != null) {
                    listener.onViewCreated(WXSDKInstance.this, rootView);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IWXRenderListener l = renderListener;
                        if (!destroyed && l != null && rootView != null) {
                            l.onRenderSuccess(WXSDKInstance.this, rootView.getWidth(), rootView.getHeight());
                        }
                    }
                });
            }
        });
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    /** The page code handed to render(), or null after renderByUrl. */
    public String getTemplate() {
        return template;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void onActivityCreate() {
        for (WXModule module : moduleList()) {
            module.onActivityCreate();
        }
    }

    public void onActivityResume() {
        for (WXModule module : moduleList()) {
            module.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXModule module : moduleList()) {
            module.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXModule module : moduleList()) {
            module.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : moduleList()) {
            module.onActivityDestroy();
        }
    }

    /** The instance renders and answers nothing afterwards. */
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (modules) {
            modules.clear();
        }
        synchronized (globalEventListeners) {
            globalEventListeners.clear();
        }
        components.clear();
        WXSDKManager.getInstance().remove(this);
        renderListener = null;
        rootView = null;
        context = null;
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Context getUIContext() {
        return context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : moduleList()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : moduleList()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private List<WXModule> moduleList() {
        synchronized (modules) {
            return new ArrayList<>(modules.values());
        }
    }

    /** The instance's module registered under moduleName, created on first use; null if none is registered. */
    public WXModule getModule(String moduleName) {
        if (destroyed) {
            return null;
        }
        synchronized (modules) {
            WXModule module = modules.get(moduleName);
            if (module == null) {
                Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(moduleName);
                if (clazz == null) {
                    return null;
                }
                try {
                    Constructor<? extends WXModule> constructor = clazz.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    module = constructor.newInstance();
                } catch (Exception e) {
                    Log.e(TAG, "cannot create module " + moduleName, e);
                    return null;
                }
                module.mWXSDKInstance = this;
                modules.put(moduleName, module);
            }
            return module;
        }
    }

    /**
     * Calls a module's @JSMethod as a page would. Returns the method's result, or null when the module or method is not
     * there. A method that throws is reported to the JS exception adapter.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        WXModule module = getModule(moduleName);
        if (module == null) {
            return null;
        }
        Object[] callArgs = args == null ? new Object[0] : args;
        for (Method method : module.getClass().getMethods()) {
            JSMethod annotation = method.getAnnotation(JSMethod.class);
            if (annotation == null) {
                continue;
            }
            String name = "_".equals(annotation.alias()) ? method.getName() : annotation.alias();
            if (!name.equals(methodName) || method.getParameterTypes().length != callArgs.length) {
                continue;
            }
            try {
                return method.invoke(module, callArgs);
            } catch (InvocationTargetException e) {
                reportException(moduleName + "." + methodName, e.getCause());
                return null;
            } catch (Exception e) {
                reportException(moduleName + "." + methodName, e);
                return null;
            }
        }
        return null;
    }

    private void reportException(String function, Throwable error) {
        Log.e(TAG, "module call failed: " + function, error);
        IWXJSExceptionAdapter adapter = WXSDKEngine.getIWXJSExceptionAdapter();
        if (adapter != null) {
            adapter.onJSException(new WXJSExceptionInfo(instanceId, bundleUrl, "-9400", function, String.valueOf(error)));
        }
    }

    void addGlobalEventListener(String eventName, JSCallback callback) {
        if (eventName == null || callback == null) {
            return;
        }
        synchronized (globalEventListeners) {
            List<JSCallback> list = globalEventListeners.get(eventName);
            if (list == null) {
                list = new ArrayList<>();
                globalEventListeners.put(eventName, list);
            }
            list.add(callback);
        }
    }

    void removeGlobalEventListener(String eventName) {
        synchronized (globalEventListeners) {
            globalEventListeners.remove(eventName);
        }
    }

    /** Delivers an app event to the callbacks the page registered through the "globalEvent" module. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<JSCallback> targets;
        synchronized (globalEventListeners) {
            List<JSCallback> list = globalEventListeners.get(eventName);
            targets = list == null ? new ArrayList<JSCallback>() : new ArrayList<>(list);
        }
        for (JSCallback callback : targets) {
            callback.invoke(params);
        }
    }

    /**
     * Creates a component registered under type, adds its host view to the root view and applies attrs through its
     * @WXComponentProp setters, as a page element would. Returns null before the page is rendered or for an unknown type.
     */
    public WXComponent createComponent(String type, Map<String, Object> attrs) {
        Class<? extends WXComponent> clazz = WXSDKEngine.getComponentClass(type);
        if (clazz == null || rootView == null || destroyed) {
            return null;
        }
        BasicComponentData data = new BasicComponentData(type + components.size(), type, attrs);
        WXComponent component;
        try {
            Constructor<? extends WXComponent> constructor = clazz.getConstructor(WXSDKInstance.class,
                    com.taobao.weex.ui.component.WXVContainer.class, BasicComponentData.class);
            component = constructor.newInstance(this, null, data);
        } catch (Exception e) {
            Log.e(TAG, "cannot create component " + type, e);
            return null;
        }
        View host = component.createView();
        if (host != null) {
            rootView.addView(host, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        component.applyAttrs(data.getAttrs());
        components.add(component);
        return component;
    }
}
