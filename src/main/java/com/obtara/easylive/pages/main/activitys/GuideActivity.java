/*
 * Shows a swipeable guide of five full-screen images with a circle page indicator, then sends the
 * user to MainActivity if UserSession reports a login and to LoginActivity otherwise. A close
 * button is visible on every page but the last, where an enter button replaces it. Both buttons
 * lead to the same onClick. GuidePagerAdapter builds one ImageView per drawable up front and
 * reuses those views as pages are shown and destroyed.
 */
package com.obtara.easylive.pages.main.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.pages.register.activitys.LoginActivity;
import com.obtara.easylive.ui.widget.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends ObtaRaBaseActivity implements View.OnClickListener {

    /**
     * Page order follows this array. Its length sets both the page count and which position counts
     * as the last page.
     */
    private final static int[] pageImages = new int[]{
            R.drawable.el_guide_page_0
            , R.drawable.el_guide_page_1
            , R.drawable.el_guide_page_2
            , R.drawable.el_guide_page_3
            , R.drawable.el_guide_page_4
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_guide, false);
        final TextView closeBtn = (TextView) findViewById(R.id.el_activity_guide_colse_btn);
        closeBtn.setOnClickListener(this);
        final ImageView enterBtn = (ImageView) findViewById(R.id.el_activity_guide_enter_btn);
        enterBtn.setOnClickListener(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.el_activity_guide_viewpager);
        viewPager.setAdapter(new GuidePagerAdapter(this));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position < 0 || position > pageImages.length) {
                    return;
                }
                // With five images, position 4 shows the enter button and hides close; positions 0
                // to 3 do the reverse.
                if (position == pageImages.length - 1) {
                    enterBtn.setVisibility(View.VISIBLE);
                    closeBtn.setVisibility(View.GONE);
                } else {
                    enterBtn.setVisibility(View.GONE);
                    closeBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.el_activity_guide_viewpager_indicator);
        // The first drawable marks unfocused dots and the second marks the current page.
        circleIndicator.setImageRes(R.drawable.el_ic_page_indicator, R.drawable.el_ic_page_indicator_focused);
        circleIndicator.setViewPager(viewPager).build();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.el_activity_guide_colse_btn || v.getId() == R.id.el_activity_guide_enter_btn) {
            if (UserSession.isLoggedIn()) {
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(intent);
            } else {
                LoginActivity.launch(this);
            }
            // Finishing keeps Back on the next screen from returning to the guide.
            finish();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    private class GuidePagerAdapter extends PagerAdapter {

        /**
         * Built once in the constructor, with one ImageView per entry of pageImages, in the same
         * order.
         */
        List<View> views = new ArrayList<>();

        public GuidePagerAdapter(Context context) {
            for (int imageRes : pageImages) {
                ImageView view = new ImageView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
                // CENTER_CROP fills the whole page and crops the image edges instead of leaving
                // bars.
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageResource(imageRes);
                views.add(view);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are reused rather than created for each call, so a view still attached to an
            // earlier container is detached first. Adding a child that already has a parent throws
            // IllegalStateException.
            View view = views.get(position);
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the list for the next instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }
    }
}
