/*
 * Holds PK season numbers for the last and current seasons and the days remaining, all as plain
 * ints that default to 0.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class PKSeasonInfo implements Serializable {
    private int lastseason;
    private int thisseason;
    /**
     * A value of 0 may mean no days are left or that the value was never supplied.
     */
    private int remaindays;

    public int getLastseason() {
        return lastseason;
    }

    public void setLastseason(int lastseason) {
        this.lastseason = lastseason;
    }

    public int getThisseason() {
        return thisseason;
    }

    public void setThisseason(int thisseason) {
        this.thisseason = thisseason;
    }

    public int getRemaindays() {
        return remaindays;
    }

    public void setRemaindays(int remaindays) {
        this.remaindays = remaindays;
    }
}
