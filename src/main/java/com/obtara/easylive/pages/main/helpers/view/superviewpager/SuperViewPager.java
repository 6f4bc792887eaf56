/*
 * ViewPager that jumps straight to a page more than one step away and animates only moves to a
 * neighbouring page. It does this by switching the instant flag of the PageScroller from its
 * helper around each page change.
 */
package com.obtara.easylive.pages.main.helpers.view.superviewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SuperViewPager extends ViewPager {

    private ScrollerHelper helper = new ScrollerHelper(this);

    public SuperViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        PageScroller scroller = helper.getScroller();
        // 跨越多页时直接切换，不播放滚动动画
        if (Math.abs(getCurrentItem() - item) > 1) {
            scroller.setInstant(true);
            super.setCurrentItem(item, smoothScroll);
            scroller.setInstant(false);
        } else {
            scroller.setInstant(false);
            super.setCurrentItem(item, smoothScroll);
        }
    }
}
