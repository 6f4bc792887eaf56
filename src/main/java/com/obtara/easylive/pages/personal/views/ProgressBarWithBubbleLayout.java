/*
 * Lays out a progress bar with a bubble that moves with its progress. Children are read by
 * position: child 0 is the bubble on the top row, children 1 and 2 sit at the left and right ends
 * of a second row, and child 3 is the ProgressBar between them. onMeasure sizes the two rows and
 * caps the bar's width so it fits between the end texts. onLayout places each child and then sets
 * the bubble's horizontal position from the bar's current progress. Both passes cast layout params
 * to MarginLayoutParams, which generateLayoutParams supplies for inflated children.
 */
package com.obtara.easylive.pages.personal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class ProgressBarWithBubbleLayout extends ViewGroup {
    public ProgressBarWithBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarWithBubbleLayout(Context context) {
        super(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;
        // Every child is measured once with the parent's specs; only the progress bar may be
        // measured again below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // These values carry over between loop passes: the second row's height becomes the largest
        // of children 1 to 3, and the width sum in case 3 starts from child 2's width.
        int childHeightMax = 0;
        int childWidthMax = 0;
        int bottomTwoWidth = 0;
        int subviewCount = getChildCount();
        for (int i = 0; i < subviewCount; i++) {
            View subview = getChildAt(i);
            int sw = subview.getMeasuredWidth();
            int sh = subview.getMeasuredHeight();
            ViewGroup.MarginLayoutParams subViewParams = (MarginLayoutParams) subview.getLayoutParams();
            // Only indices 0 to 3 are handled; further children are measured but add nothing to
            // the size.
            switch (i) {
                case 0:
                    childWidthMax = sw + subViewParams.leftMargin + subViewParams.rightMargin;
                    childHeightMax = sh + subViewParams.topMargin + subViewParams.bottomMargin;
                    width = Math.max(width, childWidthMax);
                    height += childHeightMax;
                    break;
                case 1:
                    childWidthMax = sw + subViewParams.leftMargin + subViewParams.rightMargin;
                    childHeightMax = sh + subViewParams.topMargin + subViewParams.bottomMargin;
                    // bottomTwoWidth ends as the wider of the two end texts, margins included;
                    // that width is reserved on both sides of the bar.
                    bottomTwoWidth = Math.max(childWidthMax, bottomTwoWidth);
                    break;
                case 2:
                    childWidthMax = sw + subViewParams.leftMargin + subViewParams.rightMargin;
                    childHeightMax = Math.max(childHeightMax, sh + subViewParams.topMargin + subViewParams.bottomMargin);
                    bottomTwoWidth = Math.max(childWidthMax, bottomTwoWidth);
                    break;
                case 3: {
                    // Room for the bar is the available width minus twice the wider end text and
                    // the bar's own margins; with width 300, end texts 40 and 50 wide and no
                    // margins, that leaves 300 - 2 * 50 = 200.
                    int maxProgressBarW = widthSize - bottomTwoWidth * 2 - subViewParams.leftMargin
                            - subViewParams.rightMargin;
                    int progressBarWidthMode = MeasureSpec.AT_MOST;
                    if (subViewParams.width == LayoutParams.MATCH_PARENT) {
                        progressBarWidthMode = MeasureSpec.EXACTLY;
                    }

                    int progressBarHeightMode = MeasureSpec.AT_MOST;
                    if (subViewParams.height == LayoutParams.MATCH_PARENT) {
                        progressBarHeightMode = MeasureSpec.EXACTLY;
                    }
                    childHeightMax = Math.max(childHeightMax, sh + subViewParams.topMargin + subViewParams.bottomMargin);
                    // The bar is re-measured only when it overflows that room, so a bar first
                    // measured at 280 is measured again against 200; MATCH_PARENT makes it fill
                    // the room exactly, otherwise it may come out narrower.
                    if (sw + subViewParams.leftMargin + subViewParams.rightMargin > maxProgressBarW) {
                        int specW = MeasureSpec.makeMeasureSpec(maxProgressBarW, progressBarWidthMode);
                        // The height spec uses the second row's height found so far, so a
                        // MATCH_PARENT bar takes the height of the taller end text.
                        int specH = MeasureSpec.makeMeasureSpec(childHeightMax, progressBarHeightMode);
                        measureChild(subview, specW, specH);
                    }
                    childWidthMax += subview.getMeasuredWidth() + subViewParams.leftMargin + subViewParams.rightMargin;
                    width = Math.max(width, childWidthMax);
                    // Total height is the bubble row plus the tallest child of the second row,
                    // margins included.
                    height += childHeightMax;
                    break;
                }
            }
        }
        // Only an EXACTLY spec replaces the computed size; AT_MOST and UNSPECIFIED both take the
        // content size as it is.
        int realWidth = (widthMode == MeasureSpec.EXACTLY) ? widthSize : width;
        int realHeight = (heightMode == MeasureSpec.EXACTLY) ? heightSize : height;
        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < 3) {
            throw new RuntimeException(getClass().getSimpleName() + " 's sub view size should > 2");
        }
        View bubbleTextView = getChildAt(0);
        int bubbleTextWidth = bubbleTextView.getMeasuredWidth();
        int bubbleTextHeight = bubbleTextView.getMeasuredHeight();
        ProgressBar progressBar = (ProgressBar) getChildAt(3);
        int progressBarWidth = progressBar.getMeasuredWidth();
        int progressBarHeight = progressBar.getMeasuredHeight();

        MarginLayoutParams bubbleTextParam = (MarginLayoutParams) bubbleTextView.getLayoutParams();
        int bubbleViewT = bubbleTextParam.topMargin;
        // The bubble row's bottom edge is the reference that the second row is offset from.
        int bubbleViewB = bubbleViewT + bubbleTextHeight;

        View startTextView = getChildAt(1);
        int startTextWidth = startTextView.getMeasuredWidth();
        int startTextHeight = startTextView.getMeasuredHeight();
        ViewGroup.MarginLayoutParams startParams = (MarginLayoutParams) startTextView.getLayoutParams();
        int startViewL = startParams.leftMargin;
        int startViewTopVBubble = startTextHeight + startParams.topMargin;
        // The start text is pinned to the left edge by its left margin and sits below the bubble,
        // offset by its top margin.
        startTextView.layout(startViewL, bubbleViewB + startParams.topMargin, startViewL + startTextWidth,
                bubbleViewB + startViewTopVBubble);

        View endTextView = getChildAt(2);
        int endTextWidth = endTextView.getMeasuredWidth();
        int endTextHeight = endTextView.getMeasuredHeight();
        ViewGroup.MarginLayoutParams endParams = (MarginLayoutParams) endTextView.getLayoutParams();
        // The end text is pinned to the right edge: its right side is the layout width minus its
        // right margin.
        int endViewR = getWidth() - endParams.rightMargin;
        int endViewL = endViewR - endTextWidth;
        int endViewTopVBubble = endTextHeight + endParams.topMargin;
        endTextView.layout(endViewL, bubbleViewB + endParams.topMargin, endViewR,
                bubbleViewB + endViewTopVBubble);

        MarginLayoutParams progressBarViewParams = (MarginLayoutParams) progressBar.getLayoutParams();
        int progressBarVHorizontalMargin = getWidth() - progressBarViewParams.leftMargin - progressBarViewParams.rightMargin - progressBarWidth;
        // Centers the bar in the space left between its margins; width 300, zero margins and a bar
        // 200 wide give a left edge of 50.
        int progressBarViewL = progressBarViewParams.leftMargin + progressBarVHorizontalMargin / 2;
        // vertically centered against the start/end texts
        int progressBarViewT = progressBarViewParams.topMargin + bubbleViewB + (Math.max(startTextHeight, endTextHeight) - progressBarHeight) / 2;
        progressBar.layout(progressBarViewL, progressBarViewT,
                progressBarViewL + progressBarWidth, progressBarViewT + progressBarHeight);
        int progress = progressBar.getProgress();
        int max = progressBar.getMax();
        // The bubble's center tracks progress: bar left + bubble left margin + progress * bar
        // width / max, minus half the bubble width. With bar left 50, progress 30 of 100, bar
        // width 200 and bubble width 40 this is 50 + 60 - 20 = 90. Multiplying as long keeps
        // progress * width from overflowing int, and a max of 0 is divided as 1.
        int markViewCenterPointX = progressBarViewL + ((MarginLayoutParams) bubbleTextView.getLayoutParams()).leftMargin
                + (int) ((progress * (long) progressBarWidth) / (max == 0 ? 1 : max)) - bubbleTextWidth / 2;
        bubbleTextView.layout(markViewCenterPointX, bubbleViewT, markViewCenterPointX + bubbleTextWidth, bubbleViewB);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
