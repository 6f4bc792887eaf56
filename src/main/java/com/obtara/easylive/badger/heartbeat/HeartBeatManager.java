/*
 * Singleton that keeps the current badge polling interval. Whenever the interval changes, it
 * replaces the MESSAGE_ACTION schedule in the global HeartbeatManager with a new
 * HeartBeatReceiver. stop removes that schedule.
 */
package com.obtara.easylive.badger.heartbeat;

import com.obtara.easylive.global.HeartbeatManager;

/**
 * @Description: 角标管理 -- 轮询数据
 *
 */
public class HeartBeatManager {  
	private static HeartBeatManager instance = new HeartBeatManager();

    public static HeartBeatManager getInstance() {
		return instance;
	}

	private int interval;
	private final String tag = HeartBeatManager.class.getSimpleName();


    public void setInterval(int secs) {
		// Passing the current value does nothing. Any other value first unschedules the old action
		// and then schedules a fresh receiver.
		if (secs != interval) {
			this.stop();
			this.interval = secs;
			HeartBeatReceiver r = new HeartBeatReceiver();
			HeartbeatManager.getInstance().schedule(HeartbeatManager.MESSAGE_ACTION, r, interval);
		}
	}

	public void stop() {
		interval = 0;
		HeartbeatManager.getInstance().unschedule(HeartbeatManager.MESSAGE_ACTION);
	}
}
