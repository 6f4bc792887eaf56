/*
 * Describes one fans-group tier in a live room: a level label, a name, minimum and current member
 * counts, a price, the score added, admin slots and a description. It only stores values behind
 * getters and setters and applies no rules of its own.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class LiveRoomFansGroupInfo implements Serializable {
    /**
     * The level is kept as a String, unlike the counts and price, which are ints.
     */
    private String level;
    private String name;
    /**
     * Nothing here checks membercnt against minmembercnt; both are plain ints that default to 0.
     */
    private int minmembercnt;

    private int price;
    private int addscore;
    private int admincnt;
    private String desc;
    private int membercnt;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMinmembercnt() {
        return minmembercnt;
    }

    public void setMinmembercnt(int minmembercnt) {
        this.minmembercnt = minmembercnt;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getAddscore() {
        return addscore;
    }

    public void setAddscore(int addscore) {
        this.addscore = addscore;
    }

    public int getAdmincnt() {
        return admincnt;
    }

    public void setAdmincnt(int admincnt) {
        this.admincnt = admincnt;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMembercnt() {
        return membercnt;
    }

    public void setMembercnt(int membercnt) {
        this.membercnt = membercnt;
    }
}
