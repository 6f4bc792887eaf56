/*
 * Serializable description of one gift send: the gift object and its id, count, combo flag, song
 * id, target user, coin amount, anchor id and session id. The constructor fills every field except
 * sessionid, which stays 0 until setSessionid is called. Every field also has a setter, so any
 * value can be changed after construction.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class SendGiftModel implements Serializable {

    private static final long serialVersionUID = -9013273477389095657L;

    private int sessionid;

    private int giftId;

    private int num;

    private int targetUid;

    private int anchorId;

    private int coins;

    private boolean iscombo;

    private long songid;

    private LiveGift liveGift;

    /**
     * The positional arguments mix five ints and a long in an order unlike the field order, with
     * targetUid, coins and anchorId last, so swapped values still compile. The liveGift object and
     * giftId are stored independently and are not checked against each other.
     */
    public SendGiftModel(LiveGift liveGift, int giftId, int num, boolean iscombo, long songid
            , int targetUid, int coins, int anchorId) {
        this.liveGift = liveGift;
        this.giftId = giftId;
        this.num = num;
        this.iscombo = iscombo;
        this.songid = songid;
        this.targetUid = targetUid;
        this.coins = coins;
        this.anchorId = anchorId;
    }

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean getIscombo() {
        return iscombo;
    }

    public void setIscombo(boolean iscombo) {
        this.iscombo = iscombo;
    }

    public long getSongid() {
        return songid;
    }

    public void setSongid(long songid) {
        this.songid = songid;
    }

    public int getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(int targetUid) {
        this.targetUid = targetUid;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    public LiveGift getLiveGift() {
        return liveGift;
    }

    public void setLiveGift(LiveGift liveGift) {
        this.liveGift = liveGift;
    }
}
