/*
 * Result of a try-play gift request: a code plus gift tabs, each tab pairing a name with its list
 * of LiveGift entries.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

/***
 * 试玩礼物结构体
 */
public class Gift3TryPlayResult implements Serializable {
    private int code;
    private List<GiftTabAndList> gifts;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<GiftTabAndList> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftTabAndList> gifts) {
        this.gifts = gifts;
    }

    /**
     * Static nested type with public fields; it is Serializable so that the tabs can be serialized
     * along with the outer result.
     */
    public static class GiftTabAndList implements Serializable {
        public String name;
        public List<LiveGift> list;
    }
}
