/*
 * Holds a list of follow-page items together with a lifetime in seconds, and turns that lifetime
 * into an absolute expiry time in milliseconds. updateExpireTime must run after expire_time is set
 * for isExpire to be meaningful. Before any call the clock is 0, so isExpire reports true.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class MainHotTabFollowMergeResult implements Serializable {
    private List<FollowPageDetailsItemData> data;
    private int expire_time;
    long expireTiemClock;

    public MainHotTabFollowMergeResult(List<FollowPageDetailsItemData> data) {
        this.data = data;
    }

    public void setExpire_time(int expire_time) {
        this.expire_time = expire_time;
    }

    public int getExpire_time() {
        return expire_time;
    }

    public void updateExpireTime(){
        // Converts seconds to milliseconds: expire_time 60 at clock 1,000,000 gives 1,060,000. The
        // product 1000 * expire_time is computed in int, so it overflows beyond roughly 2,147,483
        // seconds.
        expireTiemClock = System.currentTimeMillis() + 1000 * expire_time;
    }

    public boolean isExpire(){
        // The comparison is strictly greater, so the data still counts as valid at the exact
        // expiry millisecond.
        return  System.currentTimeMillis()  > expireTiemClock;
    }

    public List<FollowPageDetailsItemData> getData() {
        return data;
    }

    public void setData(List<FollowPageDetailsItemData> data) {
        this.data = data;
    }

    public long getExpireTiemClock() {
        return expireTiemClock;
    }

    public void setExpireTiemClock(long expireTiemClock) {
        this.expireTiemClock = expireTiemClock;
    }
}
