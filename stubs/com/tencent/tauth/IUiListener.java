// Stand-in for the QQ open SDK (com.tencent.tauth), served by no registry: no QQ client, no network.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
