package com.obtara.easylive.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Banner page change: the page leaving and the page coming in shrink to 85% and fade to 60% at a
 * full page away, and are full size and opaque in the middle.
 */
public class BannerPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
