// Stand-in for Huawei Mobile Services 2.x (HMS + HMSAgent), served only by the vendor's own repository: no network, no HMS core.
package com.huawei.hms.support.api.pay;

import com.huawei.hms.api.Api;

public class HuaweiPay {
    public static final Api<Void> PAY_API = new Api<>("HuaweiPay.API");
}
