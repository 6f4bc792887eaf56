package com.obtara.easylive.ui.widget.indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with a column of section names down its right edge, taken from a SectionIndexer
 * adapter. Touching or dragging along the column jumps the list to that section. The column shows
 * while fast scroll is enabled.
 */
public class IndexableListView extends ListView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private boolean indexEnabled;
    private boolean touchingIndex;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /**
     * Turns the section column on or off; the platform fast scroller is not used.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return indexEnabled;
    }

    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        if (!indexEnabled || !(adapter instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections == null) {
            return;
        }
        float top = getPaddingTop();
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
        float x = getWidth() - getPaddingRight() - barWidth / 2;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int i = 0; i < sections.length; i++) {
            String name = String.valueOf(sections[i]);
            if (name.length() > 1) {
                name = name.substring(0, 1);
            }
            float y = top + cell * i + cell / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(name, x, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        if (sections != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (ev.getX() >= getWidth() - getPaddingRight() - barWidth) {
                        touchingIndex = true;
                        jumpTo(ev.getY(), sections.length);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchingIndex) {
                        jumpTo(ev.getY(), sections.length);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchingIndex) {
                        touchingIndex = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void jumpTo(float y, int count) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        int section = (int) ((y - getPaddingTop()) / height * count);
        section = Math.max(0, Math.min(count - 1, section));
        setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
    }
}
