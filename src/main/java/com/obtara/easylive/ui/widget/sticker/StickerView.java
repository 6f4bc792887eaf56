package com.obtara.easylive.ui.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws stickers over the video. Stickers placed from others' messages ({@link #placeSticker})
 * sit where they were put. A sticker added for editing ({@link #addSticker}) is selected: while
 * the view is touchable it can be dragged; a tap on its delete corner (top right) removes it and a
 * tap elsewhere on it confirms it, both reported to the listener.
 */
public class StickerView extends View {

    private final List<PlacedSticker> stickers = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private SimpleStickerListener stickerListener;
    private PlacedSticker selected;
    private boolean touchable = true;
    private float lastX, lastY, downX, downY;
    private boolean dragging;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setStickerListener(SimpleStickerListener listener) {
        this.stickerListener = listener;
    }

    /**
     * The index of the sticker being edited, or -1.
     */
    public int getCurrentSelectSticker() {
        return selected == null ? -1 : stickers.indexOf(selected);
    }

    public boolean isSelectedSticker(int index, String stickerId) {
        PlacedSticker sticker = index >= 0 && index < stickers.size() ? stickers.get(index) : null;
        return sticker != null && sticker == selected && sticker.getStickerId().equals(stickerId);
    }

    /**
     * A selected sticker may be swapped only for another one of the same kind (same id).
     */
    public boolean canReplaceSelected(int index, String stickerId) {
        return isSelectedSticker(index, stickerId);
    }

    public List<PlacedSticker> getStickers() {
        return new ArrayList<>(stickers);
    }

    /**
     * Adds the sticker at the center of the view, selected for editing.
     */
    public void addSticker(StickerData data) {
        PlacedSticker sticker = new PlacedSticker(data, getWidth() / 2f, getHeight() / 2f);
        stickers.add(sticker);
        selected = sticker;
        invalidate();
    }

    /**
     * Places the sticker where its transform says, not selectable.
     */
    public void placeSticker(StickerData data) {
        stickers.add(new PlacedSticker(data, data.centerX * getWidth(), data.centerY * getHeight()));
        invalidate();
    }

    public void removeSticker(PlacedSticker sticker) {
        if (stickers.remove(sticker)) {
            if (selected == sticker) {
                selected = null;
            }
            if (sticker.data.getOnHideListener() != null) {
                sticker.data.getOnHideListener().onHide();
            }
            invalidate();
        }
    }

    private void boundsOf(PlacedSticker sticker, RectF out) {
        float w = sticker.width(), h = sticker.height();
        out.set(sticker.x - w / 2f, sticker.y - h / 2f, sticker.x + w / 2f, sticker.y + h / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (PlacedSticker sticker : stickers) {
            Bitmap bitmap = sticker.data.getBitmap();
            if (bitmap == null) {
                continue;
            }
            matrix.reset();
            float sx = sticker.width() / bitmap.getWidth();
            float sy = sticker.height() / bitmap.getHeight();
            matrix.postScale(sticker.flipped ? -sx : sx, sy, 0, 0);
            if (sticker.flipped) {
                matrix.postTranslate(sticker.width(), 0);
            }
            matrix.postTranslate(sticker.x - sticker.width() / 2f, sticker.y - sticker.height() / 2f);
            matrix.postRotate(sticker.angle, sticker.x, sticker.y);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            if (sticker == selected) {
                boundsOf(sticker, rect);
                canvas.drawRect(rect, framePaint);
                float r = deleteRadius();
                canvas.drawCircle(rect.right, rect.top, r, framePaint);
                canvas.drawLine(rect.right - r / 2, rect.top - r / 2, rect.right + r / 2, rect.top + r / 2, framePaint);
                canvas.drawLine(rect.right - r / 2, rect.top + r / 2, rect.right + r / 2, rect.top - r / 2, framePaint);
            }
        }
    }

    private float deleteRadius() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || selected == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boundsOf(selected, rect);
                float r = deleteRadius();
                if (Math.hypot(x - rect.right, y - rect.top) <= r * 1.5f) {
                    PlacedSticker deleted = selected;
                    removeSticker(deleted);
                    if (stickerListener != null) {
                        stickerListener.onStickerDelete(deleted);
                    }
                    return true;
                }
                if (!rect.contains(x, y)) {
                    return false;
                }
                lastX = downX = x;
                lastY = downY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > 8 * getResources().getDisplayMetrics().density) {
                    dragging = true;
                }
                selected.x += x - lastX;
                selected.y += y - lastY;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    PlacedSticker confirmed = selected;
                    selected = null;
                    invalidate();
                    if (stickerListener != null) {
                        stickerListener.onStickerConfirm(confirmed);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
