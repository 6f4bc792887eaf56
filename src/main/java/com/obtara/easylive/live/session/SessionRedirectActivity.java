/*
 * A pass-through activity. start() packs uid and sid as extras, and onCreate fetches the session
 * info for them through the user API. On success it opens the live screen with LiveNavigator. It
 * finishes whether the request succeeded or failed, and enableErrorToast makes the listener show a
 * toast on failure.
 */
package com.obtara.easylive.live.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.live.livemsg.LiveNavigator;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;

public class SessionRedirectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uid = getIntent().getStringExtra("uid");
        String sid = getIntent().getStringExtra("sid");

        ApiClient.getInstance().getUserApi().getSessionInfo(this, uid, sid, new ApiResponseListener<SessionInfo>() {
            @Override
            public void handleResult(SessionInfo data, VolleyError error) {
                // On error nothing is opened, but finish still runs below, so the user lands back
                // on the calling screen.
                if (error == null) {
                    LiveNavigator.open(SessionRedirectActivity.this, data, "SessionRedirectActivity", "");
                }
                SessionRedirectActivity.this.finish();
            }
        }.enableErrorToast());

    }

    public static final void start(Activity context, String uid, String sid) {
        Intent intent = new Intent(context, SessionRedirectActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("sid", sid);
        context.startActivity(intent);
    }
}
