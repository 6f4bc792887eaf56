/*
 * Supplies ValueAnimatorCompat instances through one shared Creator, which wraps
 * ValueAnimatorHoneycomb on API 12 and later and ValueAnimatorLegacy on older platforms.
 */
package com.obtara.easylive.ui.widget.tablayout;

import android.os.Build;

class AnimatorProvider {

    static final ValueAnimatorCompat.Creator creator = new ValueAnimatorCompat.Creator() {
        @Override
        public ValueAnimatorCompat create() {
            return new ValueAnimatorCompat(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
                    ? new ValueAnimatorHoneycomb()
                    : new ValueAnimatorLegacy());
        }
    };

    static ValueAnimatorCompat create() {
        return creator.create();
    }
}
