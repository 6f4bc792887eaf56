package com.obtara.easylive.ui.widget.sticker;

/**
 * Told when the user confirms or deletes the sticker being edited on a {@link StickerView}.
 * Both do nothing here; override what is needed.
 */
public class SimpleStickerListener {

    public void onStickerConfirm(PlacedSticker sticker) {
    }

    public void onStickerDelete(PlacedSticker sticker) {
    }
}
