/*
 * Draws a drawable inline in text, centred vertically within its line. getSize and draw both get
 * the drawable through getCachedDrawable, which holds it only weakly and fetches it again from
 * getDrawable once it has been cleared. getSize reserves the drawable's width and height, and draw
 * shifts the canvas so the drawable sits midway between the line's top and bottom. Both read
 * getBounds, so the drawable's bounds must be set before layout.
 */
package com.obtara.easylive.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class CenteredDrawableSpan extends DynamicDrawableSpan{

    Drawable drawable = null;
    private WeakReference<Drawable> drawableRef;

    public CenteredDrawableSpan(Drawable drawable) {
        super(ALIGN_CENTER);
        this. drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return  this.drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getCachedDrawable();

        canvas.save();
        // Offsets by half the spare height: with top 0, bottom 60 and a drawable 40 pixels high,
        // transY = 0 + (60 - 0 - 40) / 2 = 10.
        int transY = top + (bottom - top - d.getBounds().bottom) / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        if (fontMetricsInt != null) {
            // Puts the whole drawable height above the baseline and nothing below it, so the line
            // grows to fit the drawable.
            fontMetricsInt.ascent = -rect.bottom;
            fontMetricsInt.descent = 0;
            fontMetricsInt.top = fontMetricsInt.ascent;
            fontMetricsInt.bottom = 0;
        }

        return rect.right;
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }


}
