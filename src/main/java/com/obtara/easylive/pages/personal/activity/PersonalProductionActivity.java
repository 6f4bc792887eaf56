/*
 * Shows a user's productions in tabs. onCreate reads the target user id and the starting tab from
 * the intent that createIntent builds, then initViews connects a ProductionPagerAdapter for that
 * user to a ViewPager and a TabLayout. Every page selection is passed to each adapter fragment
 * that implements PageSelectListener. A RESULT_OK from any activity started here is remembered and
 * passed on to the caller in finish.
 */
package com.obtara.easylive.pages.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.pages.personal.adapter.ProductionPagerAdapter;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.DeviceUtils;

public class PersonalProductionActivity extends EasyliveActivity implements ViewPager.OnPageChangeListener {
    private int userId;
    private int index;
    private ProductionPagerAdapter pagerAdapter;
    private boolean resultOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_personal_production, false);
        // With no "userid" extra, the signed-in user's id from UserSession is used.
        userId = getIntent().getIntExtra("userid", UserSession.getUserInfo().userId);
        index = getIntent().getIntExtra("index", 0);
        initViews();
    }

    private void initViews() {
        TabLayout tabs = (TabLayout) findViewById(R.id.personal_production_tabLayout);
        final ViewPager vp = (ViewPager) findViewById(R.id.personal_production_viewpager);

        pagerAdapter = new ProductionPagerAdapter(getSupportFragmentManager(), this, userId);
        vp.setAdapter(pagerAdapter);
        // Up to two pages on each side of the current one stay alive, so moving between nearby
        // tabs does not recreate their fragments.
        vp.setOffscreenPageLimit(2);

        tabs.setupWithViewPager(vp);
        // An out-of-range start index falls back to the first tab; for example index 5 with three
        // pages selects page 0.
        vp.setCurrentItem(index < vp.getAdapter().getCount() ? index : 0);
        vp.addOnPageChangeListener(this);
        // Called directly because the listener is added only after setCurrentItem, so the
        // fragments would otherwise never hear of the first selection.
        onPageSelected(index < vp.getAdapter().getCount() ? index : 0);

        findViewById(R.id.el_iv_back).setContentDescription("返回");
        findViewById(R.id.el_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        DeviceUtils.setStatusBarPadding(this, findViewById(R.id.live_tab_parent_ll));
    }

    public static Intent createIntent(Context context, int index, int userId) {
        Intent intent = new Intent(context, PersonalProductionActivity.class);
        intent.putExtra("userid", userId);
        intent.putExtra("index", index);
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under "userId", a different key from the intent's "userid".
        outState.putInt("userId", userId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            super.onRestoreInstanceState(null);
            return;
        }

        // -1 marks a missing value and leaves the intent-derived id in place.
        int id = savedInstanceState.getInt("userId", -1);
        if (id != -1) {
            userId = id;
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child activity returning RESULT_OK sets the flag, whatever the request code.
        if (resultCode == RESULT_OK) {
            resultOk = true;
        }
    }

    @Override
    public void finish() {

        if (resultOk) {
            setResult(RESULT_OK);
        }

        System.gc();
        super.finish();
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Also covers the direct call from initViews, before the adapter has created any
        // fragments.
        if (pagerAdapter == null || pagerAdapter.getFragments() == null) {
            return;
        }

        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment != null && fragment instanceof PageSelectListener) {
                ((PageSelectListener) fragment).setCurrentPage(position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Implemented by pager fragments that need the index of the selected page.
     */
    public interface PageSelectListener {
        /**
         * ViewPager 选中某页时回调当前页的位置
         */
        void setCurrentPage(int currentPage);
    }
}
