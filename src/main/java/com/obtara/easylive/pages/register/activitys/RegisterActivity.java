/*
 * Hosts the registration step in the `fragment_content` container and passes framework callbacks
 * to it. On a fresh start, `initFragment` installs a `StepUserinfoFragment`. If a `RegisterCode`
 * extra is present, that is its only argument; otherwise it gets the token, account type and SSO
 * user info extras. The static `fragmentManager` and `currentFragment` let `showFragment` swap the
 * step from outside. They are set in `onCreate` and nulled in `onDestroy`, so after destroy
 * `showFragment` returns without doing anything. Activity and permission results reach
 * `currentFragment` only while it is a `StepUserinfoFragment`.
 */
package com.obtara.easylive.pages.register.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.RegisterCode;
import com.obtara.easylive.pages.register.fragments.StepUserinfoFragment;
import com.obtara.easylive.social.MiPlatform;
import com.obtara.easylive.utils.EmptyUtils;

/**
 * 注册页。
 */
public class RegisterActivity extends ObtaRaBaseActivity {
    /**
     * Extra key for the `RegisterCode`, written by `start` and read by `initFragment`.
     */
    private static String phoneRegisterKey = "isphoneregister";
    public static FragmentManager fragmentManager;// 管理fragments
    public static Fragment currentFragment;
    private RegisterCode registerCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_register_activity_register, true);
        getTitleBar().setSimpleMode("");
        getTitleBar().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fragmentManager = getSupportFragmentManager();
        // On recreation the framework restores the fragment in the container, so it is only looked
        // up rather than added a second time.
        if (savedInstanceState == null) {
            initFragment();
        } else {
            currentFragment = fragmentManager.findFragmentById(R.id.fragment_content);
        }
    }

    private void initFragment() {
        // `start` always puts this key, but the value may be null; null chooses the token branch.
        registerCode = (RegisterCode) getIntent().getSerializableExtra(phoneRegisterKey);
        if (EmptyUtils.isNotNull(registerCode)) {
            currentFragment = new StepUserinfoFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("registercode", registerCode);
            currentFragment.setArguments(bundle);
        } else {
            currentFragment = new StepUserinfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("token", getIntent().getStringExtra("token"));
            bundle.putString("accountType", getIntent().getStringExtra("accountType"));
            bundle.putSerializable("ssouserinfo", getIntent().getSerializableExtra("ssouserinfo"));
            currentFragment.setArguments(bundle);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, currentFragment);
        // Allowing state loss lets the commit proceed even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    public static void showFragment(Fragment fragment, Bundle bundle) {
        replaceFragment(fragment, false, bundle);
    }

    /**
     * Returns quietly if the manager is already cleared. `showFragment` passes false, and false is
     * the value that adds this transaction to the back stack.
     */
    private static void replaceFragment(Fragment targetfragment, boolean addtobackstack, Bundle bundle) {
        if (targetfragment == null || fragmentManager == null) {
            return;
        }

        currentFragment = targetfragment;

        currentFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        transaction
                .replace(R.id.fragment_content, currentFragment);

        if (!addtobackstack) {
            transaction.addToBackStack(null);
        }
        // An `IllegalStateException` from the commit is caught and ignored, so `currentFragment`
        // may name a fragment that was never shown.
        try {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null && currentFragment instanceof StepUserinfoFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Request code 100 is the value `PhoneLoginActivity.onActivityResult` checks for.
     */
    public static void start(Activity activity, RegisterCode registercode, String token, BaseUserInfo userInfo, String accountType) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra(phoneRegisterKey, registercode);
        intent.putExtra("token", token);
        intent.putExtra("ssouserinfo", userInfo);
        intent.putExtra("accountType",accountType);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentFragment != null && currentFragment instanceof StepUserinfoFragment) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentManager = null;
        currentFragment = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After back pops a step, `currentFragment` is re-read from the container so later
        // forwarding goes to the fragment now on screen. The session is then cleared through
        // `MiPlatform`.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        MiPlatform.clearSession();
    }
}
