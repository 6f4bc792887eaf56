/*
 * Holds one discover-page payload of session lists, rank lists and rank subtitles, together with a
 * cache lifetime. A caller stores the lifetime in seconds with setExpire_time, calls
 * updateExpireTime to turn it into an absolute deadline in milliseconds, and later asks isExpire
 * whether the current time has passed that deadline.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class DiscoverResult implements Serializable {
    private static final long serialVersionUID = 1L;
	private List<SessionInfo> liveing;
    /**
     * Absolute deadline in epoch milliseconds; it starts at 0, so isExpire returns true until
     * updateExpireTime or setExpireTiemClock sets it.
     */
    long expireTiemClock;

    private List<DiscoverRankList> ranklist;
    private List<SessionInfo> audiolist;
    private List<SessionInfo> nearliving;
    private int expire_time; //用于缓存
    private List<RanklistSubtitle> subrank;

    public DiscoverResult() {
    }

    public List<SessionInfo> getLiveing() {
        return liveing;
    }

    public void setLiveing(List<SessionInfo> liveing) {
        this.liveing = liveing;
    }

    public List<DiscoverRankList> getRanklist() {
        return ranklist;
    }

    public void setRanklist(List<DiscoverRankList> ranklist) {
        this.ranklist = ranklist;
    }

    public int getExpire_time() {
        return expire_time;
    }

    public List<RanklistSubtitle> getSubrank() {
        return subrank;
    }

    public void setSubrank(List<RanklistSubtitle> subrank) {
        this.subrank = subrank;
    }

    public void updateExpireTime() {
        // Example: with expire_time 60 and a current time T, the deadline becomes T + 60000; with
        // expire_time 0 the data counts as expired from the next millisecond.
        expireTiemClock = System.currentTimeMillis() + expire_time * 1000;
    }

    public boolean isExpire() {
        // Strict comparison, so at exactly the deadline millisecond the data still counts as
        // fresh.
        return System.currentTimeMillis() > expireTiemClock;
    }

	public List<SessionInfo> getAudiolist() {
		return audiolist;
	}

	public void setAudiolist(List<SessionInfo> audiolist) {
		this.audiolist = audiolist;
	}

    public List<SessionInfo> getNearLiving() {
        return nearliving;
    }

    public void setNearliving(List<SessionInfo> nearliving) {
        this.nearliving = nearliving;
    }

    public void setExpire_time(int expire_time) {
        this.expire_time = expire_time;
    }

    /**
     * Sets the deadline directly, without going through expire_time.
     */
    public void setExpireTiemClock(long expireTiemClock) {
        this.expireTiemClock = expireTiemClock;
    }
}
