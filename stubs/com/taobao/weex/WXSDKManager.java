// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: keeps the live WXSDKInstances by id
// (weakly, so an instance its host dropped without destroying it does not stay).
package com.taobao.weex;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Map<String, WeakReference<WXSDKInstance>> instances = new ConcurrentHashMap<>();

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    void add(WXSDKInstance instance) {
        instances.put(instance.getInstanceId(), new WeakReference<>(instance));
    }

    void remove(WXSDKInstance instance) {
        instances.remove(instance.getInstanceId());
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        WeakReference<WXSDKInstance> ref = instanceId == null ? null : instances.get(instanceId);
        return ref == null ? null : ref.get();
    }

    public List<WXSDKInstance> getAllInstances() {
        List<WXSDKInstance> live = new ArrayList<>();
        for (Map.Entry<String, WeakReference<WXSDKInstance>> entry : instances.entrySet()) {
            WXSDKInstance instance = entry.getValue().get();
            if (instance == null) {
                instances.remove(entry.getKey());
            } else {
                live.add(instance);
            }
        }
        return live;
    }
}
