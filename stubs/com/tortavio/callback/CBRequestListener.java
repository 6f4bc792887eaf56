// Stand-in for com.tortavio.callback.CBRequestListener, the answer channel of the maker's partner-app sign-in, which the
// tree lacks. onComplete gets a com.tortavio.aidl.AccessToken.
package com.tortavio.callback;

public interface CBRequestListener {
    void onCancel(String message);

    void onComplete(Object result);

    void onError(String error);
}
