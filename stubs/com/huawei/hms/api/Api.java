// Stand-in for Huawei Mobile Services 2.x (HMS + HMSAgent), served only by the vendor's own repository: no network, no HMS core.
// One service API that a HuaweiApiClient is built with.
package com.huawei.hms.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }
}
