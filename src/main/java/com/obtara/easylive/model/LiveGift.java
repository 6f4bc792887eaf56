/*
 * Describes a gift offered in a live room, adding timing, combo, paint-board and UI-state fields
 * to GiftType. getType maps a few fixed gift ids to display types. equals compares the id and the
 * name, while hashCode uses the id alone, so equal gifts always share a hash.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveGift extends GiftType implements Serializable {
	private static final long serialVersionUID = 1L;

    /**
     * Gift ids that getType compares with the inherited id field.
     */
    public static final int SONG_ID = 20001;
    public static final int SMALL_MARS_ID = 4;
    public static final int RED_PACKET_ID = 20257;
    public static final int ANGEL_ID = 20101;
    public static final int ONE_MONEY_ID = 20321;

    /**
     * Values returned by getType. Any id not listed above yields NORMALGIFT (1), and getType never
     * returns LUXURYGIFT.
     */
    public static final int TYPE_TIMER = 0;
    public static final int TYPE_SONG = 3;
    public static final int TYPE_ANGEL = 4;
    public static final int NORMALGIFT = 1;//普通礼物
    public static final int LUXURYGIFT = 2;//豪华礼物

	@SerializedName("intervalTime")
	private int intervalTime;
	@SerializedName("requireone")
	private int requireone;
	@SerializedName("iscombo")
	private int iscombo;
    /**
     * These two fields have no annotation, so Gson matches them by their Java field names.
     */
    private boolean isClicked;
    private int showtype;

    /**
     * 画板礼物中使用到的参数
     */
    private int targetId;

    @SerializedName("canpaint")
    public int canpaint;//画板是否可用，1/可用 0/不可用

	public int getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public int getRequireone() {
		return requireone;
	}

	public void setRequireone(int requireone) {
		this.requireone = requireone;
	}

	public int getIscombo() {
		return iscombo;
	}

	public void setIscombo(int iscombo) {
		this.iscombo = iscombo;
	}

    @Override
    public int getType() {
        if (id == SONG_ID) {
            return TYPE_SONG;
        } else if (id == SMALL_MARS_ID) {
            return TYPE_TIMER;
        } else if (id == ANGEL_ID) {
            return TYPE_ANGEL;
        } else {
            return NORMALGIFT;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LiveGift liveGift = (LiveGift) o;
        // The name check is null-safe. Two gifts with the same id and null names on both sides
        // count as equal.
        return liveGift.id == this.id && (liveGift.getName() == null ? this.getName() == null : liveGift.getName().equals(this.getName()));
    }

    @Override
    public int hashCode() {
        // Using only the id stays consistent with equals, because equal gifts always have the same
        // id.
        return id;
    }

    /**
     * Unlike equals, this ignores the name and the runtime class. A null argument returns false.
     */
    public boolean hasSameId(LiveGift liveGift) {
        if (liveGift == null || liveGift.id != this.id) {
            return false;
        }
        return true;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public int getShowtype() {
        return showtype;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public boolean isCanPaint() {
        // Only the value 1 counts as paintable. A value of 0 or any other number returns false.
        return canpaint == 1;
    }
}
