/*
 * Shows a three-page swipeable guide. onCreate wires the close and enter buttons and inflates one
 * view per entry in pageLayouts into pageViews. It hands those views to a ViewPager adapter and
 * then binds the indicator dots. initPageViews must run before the adapter is built because the
 * adapter receives pageViews, and initDots needs the content view already set because it reads the
 * dot container's children. Page selection flows through PageChangeListener into updateDots, and
 * either button opens MainActivity, sends a local broadcast and finishes the guide.
 */
package com.obtara.easylive.pages.main.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.pages.main.adapter.ViewPagerAdapter;
import com.obtara.easylive.utils.LocalBroadcastUtils;

import java.util.ArrayList;
import java.util.List;

public class NewFunctionGuideActivity extends ObtaRaBaseActivity implements View.OnClickListener {


    /**
     * One ImageView per page, taken from the dot container's children in order, so index i always
     * belongs to page i.
     */
    private ImageView dots[];
    private TextView enterButton;
    /**
     * Defines the page order; its length sets the page count, the number of dots read and which
     * index counts as the last page.
     */
    private static final int pageLayouts[] = {
            R.layout.el_new_funtion_guide_page_first,
            R.layout.el_new_funtion_guide_page_second,
            R.layout.el_new_funtion_guide_page_third

    };

    private List<View> pageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_new_functuon_guide, false);
        TextView colseBtn = (TextView) findViewById(R.id.el_activity_new_function_guide_page_colse_btn);
        colseBtn.setOnClickListener(this);
        enterButton = (TextView) findViewById(R.id.el_activity_new_function_guide_page_enter_btn);
        enterButton.setOnClickListener(this);

        initPageViews();

        ViewPager pager = (ViewPager) findViewById(R.id.el_activity_new_function_guide_page_viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new PageChangeListener());

        initDots();
    }


    private void initPageViews() {
        pageViews = new ArrayList<>();
        for (int pageLayout : pageLayouts) {
            // No parent is passed, so each view comes back unattached and can be added to the
            // pager later.
            View pageView = LayoutInflater.from(this).inflate(pageLayout, null);
            pageViews.add(pageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Both buttons take the same exit path, so closing early and entering from the last page
        // behave identically.
        if (v.getId() == R.id.el_activity_new_function_guide_page_colse_btn
                || v.getId() == R.id.el_activity_new_function_guide_page_enter_btn) {
            startActivity(new Intent(this, MainActivity.class));
            LocalBroadcastUtils.sendFirstOpenAppPopWindowShow();
            finish();
        }
    }

    /**
     * Assumes the dot LinearLayout has at least pageLayouts.length children, all ImageViews in
     * page order; a missing child makes getChildAt return null and the next call throws.
     */
    private void initDots() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.el_activity_new_function_guide_page_bottom_dot_ll);
        dots = new ImageView[pageLayouts.length];
        for (int i = 0; i < pageLayouts.length; i++) {
            dots[i] = (ImageView) layout.getChildAt(i);
            // Every dot starts disabled and only dots[0] is enabled afterwards, matching the pager
            // opening on page 0.
            dots[i].setEnabled(false);
            dots[i].setTag(i);
        }
        dots[0].setEnabled(true);
    }

    private void updateDots(int position) {
        if (position < 0 || position > pageLayouts.length) {
            return;
        }
        // Exactly one dot ends up enabled: for position 1 of 3, dots 0 and 2 are disabled and dot
        // 1 is enabled.
        for (int i = 0, len = pageLayouts.length; i < len; i++) {
            if (position == i) {
                dots[i].setEnabled(true);
            } else {
                dots[i].setEnabled(false);
            }
        }
        // With three layouts the enter button appears only at position 2 and is hidden again if
        // the user swipes back.
        if (position == pageLayouts.length - 1) {
            enterButton.setVisibility(View.VISIBLE);
        } else {
            enterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only onPageSelected does work; the scroll callbacks are left empty.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
