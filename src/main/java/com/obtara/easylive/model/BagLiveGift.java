/*
 * Extends LiveGift with per-entry fields such as a bag gift id, an expiry time and a count, and
 * redefines identity for these entries. equals and hashCode look at the entry fields, while
 * hasSameId matches on baggiftid alone.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class BagLiveGift extends LiveGift implements Serializable {
    private static final long serialVersionUID = 1L;

    private int baggiftid;
    private long expiretime; //过期时间
    private int incrpopular; //增长人气
    private String begintime;
    private int giftnum; //礼物个数
    private int userid;
    private int ishint;

    public int getIshint() {
        return ishint;
    }

    public void setIshint(int ishint) {
        this.ishint = ishint;
    }

    public int getBaggiftid() {
        return baggiftid;
    }

    public void setBaggiftid(int baggiftid) {
        this.baggiftid = baggiftid;
    }

    public long getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(long expiretime) {
        this.expiretime = expiretime;
    }

    public int getIncrpopular() {
        return incrpopular;
    }

    public void setIncrpopular(int incrpopular) {
        this.incrpopular = incrpopular;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public int getGiftnum() {
        return giftnum;
    }

    public void setGiftnum(int giftnum) {
        this.giftnum = giftnum;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a plain LiveGift or any subclass never equals a
        // BagLiveGift.
        if (o == null || getClass() != o.getClass()) return false;
        BagLiveGift giftObj = (BagLiveGift) o;
        // Equal only when id, baggiftid, giftnum and name all match; the same bag entry with a
        // changed count counts as different.
        if (giftObj.id != id || giftObj.baggiftid != baggiftid
                || giftObj.giftnum != giftnum || !giftObj.getName().equals(getName())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal entries share a hash; e.g.
        // baggiftid 5, id 12, giftnum 3 gives 50 + 12 + 3 = 65.
        return baggiftid * 10 + id + giftnum;
    }

    @Override
    public boolean hasSameId(LiveGift g) {
        // Unlike equals, this ignores count and name: the same baggiftid matches even after
        // giftnum changes, and a LiveGift that is not a BagLiveGift never matches.
        return g != null && g instanceof BagLiveGift && ((BagLiveGift) g).baggiftid == this.baggiftid;
    }
}
