// Stand-in for the iapppay payment SDK (com.iapppay), served by no registry: no payment service; payments answer failed.
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    /** resultCode 0 means paid; signvalue then carries the signed result. */
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
