/*
 * Item decoration for a RecyclerView grid that adds a 1 dp gap on the right and bottom of each
 * item, with no gap on the left or top.
 */
package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtara.easylive.utils.SizeUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    public GridSpacingDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // If the position is -1, the remainder in Java is -1, which matches no case, so right is
        // not set here.
        int itemPosition = parent.getChildAdapterPosition(view);
        // The 1 dp spacing is converted to pixels again for every item.
        int spacing = SizeUtils.dip2px(context, 1);
        switch (itemPosition % 3) {
            case 0:
                outRect.right = spacing;
                break;
            case 1:
                outRect.right = spacing;
                break;
            case 2:
                outRect.right = spacing;
                break;
        }
        outRect.bottom = spacing;
        outRect.left = 0;
        outRect.top = 0;
    }

}
