// Stand-in for OkGo 2.x (com.lzy.okgo.model.HttpHeaders), a library no registry serves: an ordered header map.
package com.lzy.okgo.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders implements Serializable {
    private static final long serialVersionUID = 1L;

    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    /** The value of the header, matched without regard to case; null when absent. */
    public String get(String key) {
        if (key == null) {
            return null;
        }
        String value = headersMap.get(key);
        if (value != null) {
            return value;
        }
        for (Map.Entry<String, String> e : headersMap.entrySet()) {
            if (key.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "HttpHeaders{" + headersMap + "}";
    }
}
