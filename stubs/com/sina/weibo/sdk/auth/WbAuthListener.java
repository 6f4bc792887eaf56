// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk), served by no registry: no Weibo client, no network.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
