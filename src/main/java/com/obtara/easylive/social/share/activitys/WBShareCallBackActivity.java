package com.obtara.easylive.social.share.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.social.share.fragment.WBShareCallBackFragment;

/**
 * Hosts a share fragment (named by class) with the share data as its arguments. The Weibo
 * client's answer arrives here as a new intent and goes to the fragment.
 */
public class WBShareCallBackActivity extends BaseActivity {
    private static final String EXTRA_FRAGMENT = "fragment_class";
    private static final String EXTRA_ARGS = "fragment_args";
    private static final String FRAGMENT_TAG = "share_fragment";

    public static void launch(Activity activity, String fragmentClass, Bundle args) {
        Intent intent = new Intent(activity, WBShareCallBackActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
        intent.putExtra(EXTRA_ARGS, args);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (fragmentClass == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, fragmentClass, getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof WBShareCallBackFragment) {
            ((WBShareCallBackFragment) fragment).handleIntent(intent);
        }
    }

    @Override
    public void cancelRequest() {
    }
}
