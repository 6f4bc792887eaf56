/*
 * Scroller whose scrolls can be made to finish at once: while the instant flag is set, each
 * startScroll call runs with zero duration.
 */
package com.obtara.easylive.pages.main.helpers.view.superviewpager;

import android.content.Context;
import android.widget.Scroller;

public class PageScroller extends Scroller {

    //判断是不是立刻切换
    private boolean instant;

    PageScroller(Context context) {
        super(context);
    }

    public void setInstant(boolean instant) {
        this.instant = instant;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration){
        if(instant){
            super.startScroll(startX, startY, dx, dy, 0);
        }
        else {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
