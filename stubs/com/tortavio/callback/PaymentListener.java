// Stand-in for com.tortavio.callback.PaymentListener, the answer channel of the maker's partner-app payment, which the
// tree lacks.
package com.tortavio.callback;

public interface PaymentListener {
    void onSuccess();

    void onError(String message);
}
