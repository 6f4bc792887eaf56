/*
 * Screen with no layout of its own that runs SsoHandler authorization as soon as it is created and
 * closes itself once the outcome arrives. A token with a valid session is saved through TokenStore
 * under the key "weibo_share". Cancellation or failure calls ShareManager.abort instead.
 */
package com.obtara.easylive.social.share.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.obtara.easylive.social.share.ShareManager;
import com.obtara.easylive.social.sharing.TokenStore;

public class WBAuthActivity extends Activity {
	private SsoHandler ssoHandler;
	private Oauth2AccessToken token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ssoHandler = new SsoHandler(this);
		ssoHandler.authorize(new AuthListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The authorization result comes back through this activity's result, so it is handed to
		// the handler, which reports it to AuthListener.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private class AuthListener implements WbAuthListener {

		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WBAuthActivity.this.token = token;
					// A token without a valid session is dropped, and the share is not aborted.
					if (WBAuthActivity.this.token.isSessionValid()) {
						TokenStore.saveToken(WBAuthActivity.this, "weibo_share", WBAuthActivity.this.token);
					}
				}
			});
			finish();
		}

		@Override
		public void cancel() {
			ShareManager.abort();
			finish();
		}

		@Override
		public void onFailure(WbConnectErrorMessage errorMessage) {
			ShareManager.abort();
			finish();
		}
	}
}
