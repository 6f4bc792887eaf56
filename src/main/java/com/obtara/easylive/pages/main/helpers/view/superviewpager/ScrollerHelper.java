package com.obtara.easylive.pages.main.helpers.view.superviewpager;

import android.support.v4.view.ViewPager;

import java.lang.reflect.Field;

/**
 * Puts a PageScroller in place of the ViewPager's own scroller (ViewPager keeps it in the private
 * field mScroller and offers no setter), so SuperViewPager can make a page change instant.
 */
class ScrollerHelper {

    private final PageScroller scroller;

    ScrollerHelper(SuperViewPager viewPager) {
        scroller = new PageScroller(viewPager.getContext());
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // The pager keeps its own scroller; page changes then always animate.
            e.printStackTrace();
        }
    }

    PageScroller getScroller() {
        return scroller;
    }
}
