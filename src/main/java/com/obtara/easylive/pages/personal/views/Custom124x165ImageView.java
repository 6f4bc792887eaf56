/*
 * Image view whose height is always set to exactly 165/124 of the width spec's size, whatever
 * height spec it is given.
 */
package com.obtara.easylive.pages.personal.views;

import android.content.Context;
import android.util.AttributeSet;

public class Custom124x165ImageView extends android.support.v7.widget.AppCompatImageView {
    public Custom124x165ImageView(Context context) {
        super(context);
    }

    public Custom124x165ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom124x165ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width size of 248 gives an exact height of (int)(248 * 165 / 124) = 330.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) ((double) MeasureSpec.getSize(widthMeasureSpec) * 165d / 124d), MeasureSpec.EXACTLY));
    }

}
