/*
 * Cached session list that uses the same expiry scheme as the other results: expire_time in
 * seconds, updateExpireTime converting it into an absolute deadline in milliseconds, and isExpire
 * comparing the current time against that deadline.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class FreshRankResult implements Serializable {
	private int expire_time; //用于缓存
	private List<SessionInfo> sessioninfos;
	/**
	 * Starts at 0, so isExpire returns true until updateExpireTime has run.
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
	
	public void updateExpireTime() {
		expireTiemClock = System.currentTimeMillis() + expire_time * 1000;
	}
	
	public boolean isExpire() {
		return System.currentTimeMillis() > expireTiemClock;
	}
	
}
