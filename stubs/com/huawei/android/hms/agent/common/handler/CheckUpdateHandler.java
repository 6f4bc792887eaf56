// Stand-in for Huawei Mobile Services 2.x (HMS + HMSAgent), served only by the vendor's own repository: no network, no HMS core.
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rstCode);
}
