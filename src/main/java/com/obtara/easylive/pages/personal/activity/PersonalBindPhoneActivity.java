/*
 * Hosts a multi-step phone-binding flow in one fragment container, starting with
 * BindPhoneStepPhoneFragment and passing it the "phone" intent extra. Later steps move forward
 * through the static showFragment, which relies on the static fragmentManager and currentFragment
 * set here. onCreate must therefore run before any step calls it. All commits use
 * commitAllowingStateLoss, so they do not throw after state has been saved.
 */
package com.obtara.easylive.pages.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.pages.personal.fragments.BindPhoneStepPhoneFragment;

public class PersonalBindPhoneActivity extends ObtaRaBaseActivity {


    /**
     * Static so that fragments can swap steps without an activity instance. It holds the manager
     * of the most recently created instance.
     */
    public static FragmentManager fragmentManager;
    /**
     * The step fragment most recently shown, updated on every swap.
     */
    public static Fragment currentFragment;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_register_activity_register, true);
        getTitleBar().setSimpleMode("");
        isContainFragments = true;
        getTitleBar().setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fragmentManager = getSupportFragmentManager();

        initFragment();
    }

    private void initFragment() {
        phone = getIntent().getStringExtra("phone");
        currentFragment = new BindPhoneStepPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        currentFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, currentFragment);
        // The first step is not put on the back stack, so pressing back on it leaves through
        // onBackPressed.
        transaction.commitAllowingStateLoss();
    }

    public static void showFragment(Activity activity, Fragment fragment, Bundle params) {
        replaceFragment(activity, fragment, false, params);
    }

    /**
     * Returns silently for an invalid activity or a null fragment. The activity is only validated;
     * the transaction runs on the static fragmentManager. Params replace the fragment's arguments.
     * With showFragment's false argument the swap is pushed on the back stack, so back returns to
     * the previous step.
     */
    private static void replaceFragment(Activity activity, Fragment fragment, boolean isAddToBackStack, Bundle params) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (fragment == null) {
            return;
        }
        PersonalBindPhoneActivity.currentFragment = fragment;
        fragment.setArguments(params);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        if (!isAddToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commitAllowingStateLoss();
    }

}
