/*
 * Draws seven bottom-aligned bars, 8 to 20 dp tall, spread across the width. The bar at the
 * current level uses the checked drawable and the rest use the unchecked one, all dimmed when
 * disabled. init loads drawables and pixel heights, onSizeChanged turns them into bounds, and
 * onDraw paints those bounds, so a size pass must come before drawing. The level changes only
 * through step or setLevel. step moves one bar within 0..6, notifies the listener and redraws.
 * setLevel adds 3 with no clamp or redraw. Touches are ignored, and only the level is kept in
 * saved state.
 */
package com.obtara.easylive.live.publisher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.tortavio.live.R;

/**
 * A row of bars of increasing height; the bar at the current level is drawn checked.
 */
public class SingleLineSeekBar extends View {

    private static final int[] SIZES = {8, 10, 12, 14, 16, 18, 20};

    private static final int COUNT = SIZES.length;

    /**
     * Middle bar index, 3 for seven sizes; it is also the starting level.
     */
    private static final int MIDDLE = (COUNT - 1) / 2;

    /**
     * Evaluates to 0. Passed to setLevel, which adds 3, it selects MIDDLE.
     */
    public static final int DEFAULT_LEVEL = MIDDLE - 3;

    /**
     * Heights of the items, in pixels.
     */
    private float[] heights = new float[COUNT];

    /**
     * Horizontal gap between items.
     */
    private float spacing;

    private float halfSpacing;

    /**
     * Width of single item.
     */
    private float itemWidth;

    /**
     * Drawable for items other than the current level.
     */
    private Drawable uncheckedDrawable;

    /**
     * Drawable for the item at the current level.
     */
    private Drawable checkedDrawable;

    /**
     * Current level
     */
    private int level = MIDDLE;

    /**
     * Bounds of the items.
     */
    private Rect[] rects;

    /**
     * Horizontal offset introduced by the thumb.
     */
    private int offsetX;

    private OnLevelChangeListener listener;

    public SingleLineSeekBar(Context context) {
        super(context);
        init(context);
    }

    public SingleLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleLineSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Drawable loadThumbDrawable() {
        return getResources().getDrawable(R.drawable.el_playback_player_control_button);
    }

    private Drawable loadUncheckedDrawable() {
        return getResources().getDrawable(R.drawable.el_song_recod_volume_uncheck);
    }

    private Drawable loadCheckedDrawable() {
        return getResources().getDrawable(R.drawable.el_song_recod_volume_check);
    }

    /**
     * Initialize seek bar:
     * <ul>
     * <li>load drawables for items</li>
     * <li>compute horizontal offset introduced by the thumb</li>
     * <li>initialize heights for items</li>
     * </ul>
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    private void init(Context context) {
        Drawable thumbDrawable = this.loadThumbDrawable();

        uncheckedDrawable = this.loadUncheckedDrawable();
        checkedDrawable = this.loadCheckedDrawable();

        itemWidth = uncheckedDrawable.getIntrinsicWidth();
        // Half of the extra width the thumb has over an item, rounded up, reserved on each side.
        // For example, a 40px thumb and 10px items give 15.
        offsetX = (int) Math.ceil((thumbDrawable.getIntrinsicWidth() - itemWidth) / 2);

        rects = new Rect[COUNT];

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        for (int i = 0; i < COUNT; ++i) {
            // COUNT equals SIZES.length, so the first branch always applies and i2 is just i.
            int i2 = i < SIZES.length ? i % SIZES.length : SIZES.length - 1 - i % SIZES.length;
            int size = SIZES[i2];
            // Converts dp to pixels; at density 2 the heights run from 16 to 40.
            heights[i] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.level = level;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restores the level without notifying the listener.
        level = ss.level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Initializes size and position of rectangles for drawables.
     *
     * @param w    size of this view
     * @param h    size of this view
     * @param oldw old size of this view
     * @param oldh old size of this view
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int availableWidth = w - offsetX * 2;
        // Spreads the width left after the items over six gaps. For example, w 200, offsetX 15 and
        // items of 10 give (170 - 70) / 6, about 16.67. A narrow view yields negative spacing and
        // overlapping bars.
        spacing = (availableWidth - COUNT * itemWidth) / (COUNT - 1);
        halfSpacing = spacing / 2f;

        for (int i = 0; i < COUNT; ++i) {
            // Left edges step by item width plus spacing and are clamped to the available width
            // before offsetX shifts them. Each top is the view height minus the bar height,
            // clamped to 0 when the bar is taller than the view.
            int left = clampPosition((itemWidth + spacing) * i, availableWidth);
            int top = clampPosition(h - heights[i], h);
            int right = clampPosition((itemWidth + spacing) * i + itemWidth, availableWidth);
            int bottom = h;

            rects[i] = new Rect(left + offsetX, top, right + offsetX, bottom);
        }
    }

    /**
     * Limits position to given min and max values.
     *
     * @param position Position, float value
     * @param max      Max position
     * @return Position, int value
     */
    private int clampPosition(float position, int max) {
        // Rounds to the nearest pixel, half up for non-negative values, then clamps to 0..max. For
        // example, 26.67 gives 27.
        return Math.min(Math.max((int) (position + 0.5f), 0), max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int eq = (COUNT - 1) / 2;

        int alpha;

        if (isEnabled()) {
            alpha = 255;
        } else {
            // Disabled bars draw at alpha 102 of 255.
            alpha = Math.round(255 * 0.4f);
        }

        for (int i = 0; i < COUNT; ++i) {
            Rect rect = rects[i];
            // A level outside 0..6, which setLevel can produce, leaves no bar checked.
            if (i == level) {
                checkedDrawable.setAlpha(alpha);
                checkedDrawable.setBounds(rect);
                checkedDrawable.draw(canvas);
            } else {
                uncheckedDrawable.setAlpha(alpha);
                uncheckedDrawable.setBounds(rect);
                uncheckedDrawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            // Without an exact width, the view asks for seven items plus six item-wide gaps, 13
            // item widths in all; 10px items give 130.
            width = (int) Math.ceil(itemWidth * (COUNT * 2 - 1));
        } else {
            width = widthSize;
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            // Without an exact height, the view uses the first bar's height, the shortest one.
            height = (int) Math.ceil(heights[0]);
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * At either end the call returns early, with no listener call and no redraw. The listener
     * receives the stored 0..6 level.
     */
    public void step(boolean increase) {
        if (increase) {
            if (level >= COUNT - 1) {
                return;
            }

            level++;
        } else {
            if (level <= 0) {
                return;
            }

            level--;
        }

        if (listener != null) {
            listener.onLevelChanged(level);
        }
        invalidate();
    }

    public void setLevel(int level) {
        // Stores level plus 3, so callers pass -3..3 for bars 0..6. getLevel and the listener
        // report the stored value, not the value passed here.
        this.level = level + 3;
    }

    public void setOnSeekBarChangeListener(OnLevelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes no touch events, so touch never changes the level.
        return false;
    }

    public interface OnLevelChangeListener {
        void onLevelChanged(int level);
    }

    /**
     * Writes the level after the superclass state; the Parcel constructor must read in that same
     * order.
     */
    public static class SavedState extends BaseSavedState {

        int level;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(level);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            level = in.readInt();
        }

    }
}
