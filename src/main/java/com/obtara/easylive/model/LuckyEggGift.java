package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

/**
 * Room message "luckyegggift": the gifts that came out of a lucky egg. subtype tells the egg
 * kind, which picks the animation.
 */
public class LuckyEggGift implements Serializable {
    private static final long serialVersionUID = 1L;
    private int subtype;
    private List<EasyLiveMessageGift> giftlist;

    public List<EasyLiveMessageGift> getGiftlist() {
        return giftlist;
    }

    public int getSubtype() {
        return subtype;
    }
}
