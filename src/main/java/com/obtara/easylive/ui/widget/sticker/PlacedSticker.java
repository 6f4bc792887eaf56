package com.obtara.easylive.ui.widget.sticker;

/**
 * A sticker as it sits on a {@link StickerView}: its data and its position in the view (center,
 * in pixels), angle, scale and flip.
 */
public class PlacedSticker {

    final StickerData data;
    float x;
    float y;
    float angle;
    float scale;
    boolean flipped;

    PlacedSticker(StickerData data, float x, float y) {
        this.data = data;
        this.x = x;
        this.y = y;
        this.angle = data.angle;
        this.scale = data.scale;
        this.flipped = data.flipped;
    }

    public String getStickerId() {
        return data.getStickerId();
    }

    public boolean isFlipped() {
        return flipped;
    }

    public float getAngle() {
        return angle;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getDir() {
        return data.getDir();
    }

    float width() {
        return data.getBaseWidth() * scale;
    }

    float height() {
        return data.getBaseHeight() * scale;
    }
}
