// Stand-in for com.tortavio.weex.models.WXRequestOption, a model of the maker's Weex library that the tree lacks:
// the JSON a page passes to the "elrequest" module, e.g. {"host":"…","api":"…","param":{…},"maxAge":60}.
package com.tortavio.weex.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class WXRequestOption {
    private String host;
    private String api;
    @SerializedName(value = "param", alternate = {"params", "paramMap"})
    private Map<String, String> paramMap;
    private int maxAge;

    public String getHost() {
        return host;
    }

    public String getApi() {
        return api;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    /** Seconds a cached answer may be reused; 0 means no cache. */
    public int getMaxAge() {
        return maxAge;
    }
}
