/*
 * Hosts a full-screen Weex page showing one user's personal page, identified by the "userId"
 * intent extra. On a fresh start it waits for the global server config, builds the page URL with
 * the user id as JSON params, and adds the fragment under a fixed tag. On recreation it reuses the
 * fragment the fragment manager restored under that tag. userId is also saved to and restored from
 * the instance state.
 */
package com.obtara.easylive.pages.personal.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.utils.SchemeRouter;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class PersonalPageActivity extends ObtaRaBaseActivity
{
    int userId;

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to user 1 when the extra is absent.
        userId = getIntent().getExtras().getInt("userId", 1);

        setContentView(R.layout.el_activity_single_fragment, false);

        if (savedInstanceState == null) {
            // The fragment is built only once the global config is ready, because the page URL
            // comes from the server config. For user 42, the URL gets "&params={"userid":42}"
            // appended.
            GlobalConfigManager.getInstance().onConfigReady(new Callable() {
                @Override
                public Void call() throws Exception {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("userid", userId);
                    fragment = SchemeRouter.createWeexFragment(GlobalConfigManager.getInstance().getServerConfig().getWeexResource().elMyLive+"&params="+ GsonUtils.toJson(params),"elMyLive", "&params=" + GsonUtils.toJson(params));
                    fragment.setUserVisibleHint(true);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.el_singleFragmentActivity_root, fragment, "PersonalPageFragment")
                            .commit();
                    return null;
                }
            });

        } else {
            // After recreation the fragment manager has already re-added the fragment, so it is
            // found by the tag used in the add call instead of being built again.
            fragment = getSupportFragmentManager().findFragmentByTag("PersonalPageFragment");
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key the intent uses.
        outState.putInt("userId", userId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // A null state is passed straight to the superclass, and userId keeps its intent value.
        if (state == null) {
            super.onRestoreInstanceState(null);
            return;
        }

        // -1 marks a missing key, in which case the value read from the intent in onCreate is
        // kept.
        int tempId = state.getInt("userId", -1);
        if (tempId != -1) {
            userId = tempId;
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
