/*
 * Cached hot-rank payload of sessions and topics with the shared expiry scheme: expire_time in
 * seconds, updateExpireTime turning it into an absolute deadline in milliseconds, and isExpire
 * comparing the current time against that deadline.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class HotRankResult implements Serializable {
	private int expire_time; //用于缓存
	private List<SessionInfo> sessioninfos;
	private List<Topic> livetopiclist;
	/**
	 * Starts at 0, so the result counts as expired until updateExpireTime has run.
	 */
	long expireTiemClock;
	public void setExpire_time(int expire_time) {
		this.expire_time = expire_time;
	}
	public int getExpire_time() {
		return expire_time;
	}
	public List<SessionInfo> getSessioninfos() {
		return sessioninfos;
	}
	public void setSessioninfos(List<SessionInfo> sessioninfos) {
		this.sessioninfos = sessioninfos;
	}

	public List<Topic> getLivetopiclist() {
		return livetopiclist;
	}

	public void setLivetopiclist(List<Topic> livetopiclist) {
		this.livetopiclist = livetopiclist;
	}

	public void updateExpireTime() {
		// Example: with expire_time 30 at current time T, the deadline becomes T + 30000.
		expireTiemClock = System.currentTimeMillis() + expire_time * 1000;
	}
	
	public boolean isExpire() {
		// Strict comparison, so the data is still fresh at exactly the deadline.
		return System.currentTimeMillis() > expireTiemClock;
	}
}
