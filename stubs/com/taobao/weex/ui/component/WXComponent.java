// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: the base of a native page element.
// createView makes the host view; applyAttrs passes page attributes to the @WXComponentProp setters.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private final WXVContainer parent;
    private final BasicComponentData basicComponentData;
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        this.instance = instance;
        this.parent = parent;
        this.basicComponentData = basicComponentData;
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, false, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, false, basicComponentData);
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    public View createView() {
        if (hostView == null && getContext() != null) {
            hostView = initComponentHostView(getContext());
        }
        return hostView;
    }

    public void applyAttrs(Map<String, Object> attrs) {
        if (attrs == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : attrs.entrySet()) {
            for (Method method : getClass().getMethods()) {
                WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
                if (prop == null || !prop.name().equals(entry.getKey()) || method.getParameterTypes().length != 1) {
                    continue;
                }
                try {
                    method.invoke(this, convert(entry.getValue(), method.getParameterTypes()[0]));
                } catch (Exception e) {
                    Log.e("WXComponent", "cannot set " + entry.getKey(), e);
                }
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String text = String.valueOf(value);
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return (int) Double.parseDouble(text);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        }
        return value;
    }

    public Context getContext() {
        return instance == null ? null : instance.getContext();
    }

    public WXSDKInstance getInstance() {
        return instance;
    }

    public WXVContainer getParent() {
        return parent;
    }

    public BasicComponentData getBasicComponentData() {
        return basicComponentData;
    }

    public T getHostView() {
        return hostView;
    }
}
