package com.obtara.easylive.ui.refresh;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortavio.live.R;

/**
 * Draws a line of one colour between the rows of a list (between the columns of a horizontal
 * one), inset by a margin at both ends. The line after the last row and the one before the first
 * are drawn only when asked; "inside item" draws the line over the bottom of each row instead of
 * adding space for it. Built with DividerBuilder.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final int marginStart;
    private final int marginEnd;
    private final boolean showFirst;
    private final boolean showLast;
    private final boolean insideItem;
    private final Rect bounds = new Rect();

    private DividerDecoration(DividerBuilder builder) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        size = builder.size;
        marginStart = builder.marginStart;
        marginEnd = builder.marginEnd;
        showFirst = builder.showFirst;
        showLast = builder.showLast;
        insideItem = builder.insideItem;
    }

    private static boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    private boolean hasDividerAfter(int position, int count) {
        return position < count - 1 || showLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || insideItem) {
            return;
        }
        int count = state.getItemCount();
        boolean vertical = isVertical(parent);
        if (hasDividerAfter(position, count)) {
            if (vertical) {
                outRect.bottom = size;
            } else {
                outRect.right = size;
            }
        }
        if (position == 0 && showFirst) {
            if (vertical) {
                outRect.top = size;
            } else {
                outRect.left = size;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (!insideItem) {
            drawDividers(canvas, parent, state);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (insideItem) {
            drawDividers(canvas, parent, state);
        }
    }

    private void drawDividers(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (size <= 0 || paint.getAlpha() == 0) {
            return;
        }
        int count = state.getItemCount();
        boolean vertical = isVertical(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            if (vertical) {
                int left = parent.getPaddingLeft() + marginStart;
                int right = parent.getWidth() - parent.getPaddingRight() - marginEnd;
                if (hasDividerAfter(position, count)) {
                    int bottom = (insideItem ? child.getBottom() : bounds.bottom) + ty;
                    canvas.drawRect(left, bottom - size, right, bottom, paint);
                }
                if (position == 0 && showFirst) {
                    int top = (insideItem ? child.getTop() : bounds.top) + ty;
                    canvas.drawRect(left, top, right, top + size, paint);
                }
            } else {
                int top = parent.getPaddingTop() + marginStart;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - marginEnd;
                if (hasDividerAfter(position, count)) {
                    int right = (insideItem ? child.getRight() : bounds.right) + tx;
                    canvas.drawRect(right - size, top, right, bottom, paint);
                }
                if (position == 0 && showFirst) {
                    int left = (insideItem ? child.getLeft() : bounds.left) + tx;
                    canvas.drawRect(left, top, left + size, bottom, paint);
                }
            }
        }
    }

    /**
     * Fluent builder. Sizes and margins come either in pixels (margin, setMargin, setPadding) or
     * as dimension resources (the *Res, *ResId, setHeight, setMargins and setOffset forms).
     */
    public static class DividerBuilder {
        private final Resources resources;
        private int color;
        private boolean colorSet;
        private int size = 1;
        private boolean sizeSet;
        private int marginStart;
        private int marginEnd;
        private boolean showFirst;
        private boolean showLast;
        private boolean insideItem;

        public DividerBuilder(Context context) {
            this.resources = context.getResources();
        }

        public DividerBuilder color(int color) {
            this.color = color;
            this.colorSet = true;
            return this;
        }

        public DividerBuilder setColor(int color) {
            return color(color);
        }

        public DividerBuilder sizeResId(int dimenRes) {
            this.size = resources.getDimensionPixelSize(dimenRes);
            this.sizeSet = true;
            return this;
        }

        public DividerBuilder sizeRes(int dimenRes) {
            return sizeResId(dimenRes);
        }

        public DividerBuilder setSizeRes(int dimenRes) {
            return sizeResId(dimenRes);
        }

        public DividerBuilder setHeight(int dimenRes) {
            return sizeResId(dimenRes);
        }

        public DividerBuilder setHeightRes(int dimenRes) {
            return sizeResId(dimenRes);
        }

        public DividerBuilder margin(int startPx, int endPx) {
            this.marginStart = startPx;
            this.marginEnd = endPx;
            return this;
        }

        public DividerBuilder setMargin(int startPx, int endPx) {
            return margin(startPx, endPx);
        }

        public DividerBuilder setPadding(int startPx, int endPx) {
            return margin(startPx, endPx);
        }

        public DividerBuilder marginResId(int startRes, int endRes) {
            return margin(resources.getDimensionPixelSize(startRes), resources.getDimensionPixelSize(endRes));
        }

        public DividerBuilder setMargins(int startRes, int endRes) {
            return marginResId(startRes, endRes);
        }

        public DividerBuilder setOffset(int startRes, int endRes) {
            return marginResId(startRes, endRes);
        }

        public DividerBuilder showFirstDivider() {
            this.showFirst = true;
            return this;
        }

        public DividerBuilder showLastDivider() {
            this.showLast = true;
            return this;
        }

        public DividerBuilder showLastItem() {
            return showLastDivider();
        }

        public DividerBuilder positionInsideItem() {
            this.insideItem = true;
            return this;
        }

        /**
         * Fills what was not set with the app's usual divider: its colour and its thin height.
         */
        public DividerBuilder applyDefaults() {
            if (!colorSet) {
                color(resources.getColor(R.color.el_divider_all_color));
            }
            if (!sizeSet) {
                sizeResId(R.dimen.divider_all_height);
            }
            return this;
        }

        public DividerBuilder withDefaults() {
            return applyDefaults();
        }

        public DividerDecoration build() {
            return new DividerDecoration(this);
        }
    }
}
