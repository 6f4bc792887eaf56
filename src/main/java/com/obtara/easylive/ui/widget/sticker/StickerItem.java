package com.obtara.easylive.ui.widget.sticker;

import java.io.Serializable;

/**
 * A sticker (video toy) the server offers: its id, name, icon and whether it plays a sound.
 * Two items are equal when their ids are, so a reloaded list equal to the shown one is not bound
 * again.
 */
public class StickerItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String iconUrl;
    /** 1 when the sticker plays a sound as it is shown. */
    public int needaudioeffect;

    public String getId() {
        return id;
    }

    public boolean isAudioEffect() {
        return needaudioeffect == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StickerItem)) {
            return false;
        }
        StickerItem other = (StickerItem) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
