/*
 * Handles the heartbeat broadcast. Badges are refreshed only while ActivityTracker's counters
 * report the app in the foreground, and the refresh is told whether the last resumed activity is
 * MainActivity.
 */
package com.obtara.easylive.badger.heartbeat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.global.BadgeManager;
import com.obtara.easylive.global.HeartbeatManager;
import com.obtara.easylive.pages.main.activitys.MainActivity;

/**
 * @Description: 角标广播
 *
 */
public class HeartBeatReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with another action, and heartbeats that arrive while the app is in the
		// background, are ignored.
		if (HeartbeatManager.MESSAGE_ACTION.equals(intent.getAction()) && BaseActivity.isForeground()) {
			Activity activity = ActivityTracker.getResumedActivity();
			// instanceof yields false when no activity has been resumed yet.
			BadgeManager.getInstance().refreshBadges(activity instanceof MainActivity);
		}

	}

}
