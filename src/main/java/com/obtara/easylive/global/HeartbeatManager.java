/*
 * Fires a broadcast for each action string at a fixed interval in seconds, so that a receiver
 * registered for that action gets a periodic tick. The singleton picks one of two backends through
 * useAlarm. One is AlarmManager with a receiver registered on the app context. The other is a
 * scheduled thread pool whose task sends the action through LocalBroadcastManager. Per-action
 * state lives in concurrent maps keyed by the action: the interval, the receiver, and either the
 * PendingIntent or the ScheduledFuture. schedule adds or replaces an action, unschedule removes it
 * and unregisters its receiver, and cancelAll unschedules every action found in either map.
 */
package com.obtara.easylive.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.utils.AppContextHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * 支持两种模式
 * 1. 轮询模式(Alarm) 入口 {@link HeartbeatManager#useAlarm}
 * 2. 定时调度模式(Scheduler)
 */
public class HeartbeatManager {

    private final String TAG = HeartbeatManager.class.getSimpleName();

    /**
     * The array length, four, sets the number of core threads in the scheduler pool, and
     * MESSAGE_ACTION is the fourth entry.
     */
    public static final String ACTIONS[] = {
            "com.tortavio.heartbeat.test.ALARM",
            "com.tortavio.heartbeat.test.SCHEDULER",
            "com.tortavio.heartbeat.MQTT",
            "com.tortavio.heartbeat.MESSAGE",
    };
    public static final String MESSAGE_ACTION = ACTIONS[3];

    private static final HeartbeatManager INSTANCE = new HeartbeatManager();

    /**
     * Last interval in seconds per action; a repeat call with the same value is skipped, and a
     * different value replaces the schedule.
     */
    private Map<String, Integer> intervals = new ConcurrentHashMap<>();

    /**
     * Receiver per action, kept so it can be unregistered through the same mechanism it was
     * registered with, the context or LocalBroadcastManager.
     */
    private Map<String, BroadcastReceiver> receivers = new ConcurrentHashMap<>();

    // Alarm

    private Map<String, PendingIntent> alarmIntents = new ConcurrentHashMap<>();

    // Scheduler

    private Map<String, ScheduledFuture> schedulerFutures = new ConcurrentHashMap<>();

    /**
     * schedule and unschedule both branch on this flag, so an action must be removed under the
     * same value it was added with.
     */
    private boolean useAlarm = false; //直播用schedule

    private AlarmManager alarmManager;

    private ScheduledThreadPoolExecutor scheduler;

    private HeartbeatManager() {
        alarmManager = (AlarmManager) AppContextHolder.getContext().getSystemService(Context.ALARM_SERVICE);
        scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(ACTIONS.length);
    }

    public static HeartbeatManager getInstance() {
        return INSTANCE;
    }

    /**
     * ConcurrentHashMap key sets tolerate removal during iteration, so unschedule may remove
     * entries while the loops run; the final clears drop whatever the current mode's unschedule
     * did not touch.
     */
    public void cancelAll() {
        if (alarmIntents.size() > 0) {
            for (String action : alarmIntents.keySet()) {
                unschedule(action);
            }
        }
        if (schedulerFutures.size() > 0) {
            for (String action : schedulerFutures.keySet()) {
                unschedule(action);
            }
        }
        schedulerFutures.clear();
        alarmIntents.clear();
    }
    /**
     * The first run is due at once (trigger 0) and then repeats every interval seconds.
     */
    public void schedule(final String action, BroadcastReceiver receiver, int interval) {
        if (useAlarm) {
            addAlarm(action, receiver, 0, interval);
        } else {
            addScheduler(action, receiver, 0, interval);
        }
    }

    /**
     * An action that was never scheduled finds nothing in the maps and is skipped quietly.
     */
    public void unschedule(String action) {
        if (useAlarm) {
            cancelAlarm(action);
        } else {
            removeScheduler(action);
        }
    }
    /*
     * Alarm
     */
    private void addAlarm(final String action, BroadcastReceiver receiver, int triggerSeconds, int intervalSeconds) {
        Logger.d(TAG, "Add Alarm action=" + action + " interval=" + intervalSeconds + " " + System.currentTimeMillis());

        // A repeat call with an unchanged interval keeps the existing alarm; otherwise the old
        // PendingIntent is cancelled before the new one is set.
        if (alarmIntents.containsKey(action)) {
            if(intervalSeconds == intervals.get(action)) {
                return;
            }
            PendingIntent oldIntent = alarmIntents.get(action);
            alarmManager.cancel(oldIntent);
        }

        final Intent intent = new Intent(action);

        Context context = AppContextHolder.getContext();

        context.registerReceiver(receiver, new IntentFilter(action));
        receivers.put(action, receiver);

        // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only by action give one
        // PendingIntent per action string.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Seconds become milliseconds; under RTC_WAKEUP a trigger time of 0 is already past, so
        // the first alarm fires at once.
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                triggerSeconds * 1000,
                intervalSeconds * 1000,
                pi);

        alarmIntents.put(action, pi);
        intervals.put(action, intervalSeconds);
    }

    private void cancelAlarm(String action) {
        // remove returns null for an unknown action, so a second cancel only clears the remaining
        // maps.
        PendingIntent pi = alarmIntents.remove(action);
        if (pi != null) {
            Logger.i(TAG, "Cancel Alarm action=" + action + " " + System.currentTimeMillis());
            alarmManager.cancel(pi);
        }
        intervals.remove(action);

        BroadcastReceiver receiver = receivers.remove(action);
        if (receiver != null) {
            Context context = AppContextHolder.getContext();
            context.unregisterReceiver(receiver);
        }
    }

    /*
     * Scheduler
     */
    private void addScheduler(String action, BroadcastReceiver receiver, int triggerSeconds, int intervalSeconds) {
        // scheduleAtFixedRate throws for a zero or negative period, so such intervals are dropped
        // here before anything is registered.
        if (intervalSeconds <= 0) return;
        Logger.i(TAG, "Add Scheduler action=" + action + " interval=" + intervalSeconds + " " + System.currentTimeMillis());

        if (schedulerFutures.containsKey(action)) {
            if(intervalSeconds == intervals.get(action)) {
                return;
            }
            ScheduledFuture future = schedulerFutures.remove(action);
            // cancel(true) interrupts a run in progress, and the old receiver is unregistered so
            // the new one is not stacked on top of it.
            future.cancel(true);
            BroadcastReceiver oldReceiver = receivers.remove(action);
            if (oldReceiver != null) {
                LocalBroadcastManager.getInstance(AppContextHolder.getContext()).unregisterReceiver(oldReceiver);
            }
        }

        // Registered before the task is submitted, so the first tick, due at delay 0, has a
        // receiver.
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).registerReceiver(receiver, new IntentFilter(action));

        // Example: an interval of 30 runs at 0 ms, then every 30000 ms.
        ScheduledFuture future = scheduler.scheduleAtFixedRate(
                new ScheduleTask(action),
                triggerSeconds * 1000,
                intervalSeconds * 1000,
                TimeUnit.MILLISECONDS);

        schedulerFutures.put(action, future);
        intervals.put(action, intervalSeconds);
        receivers.put(action, receiver);
    }

    private void removeScheduler(String action) {
        Logger.i(TAG, "Remove Scheduler action=" + action) ;
        ScheduledFuture future = schedulerFutures.remove(action);
        if (future != null) {
            future.cancel(true);
        }
        intervals.remove(action);

        BroadcastReceiver receiver = receivers.remove(action);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(AppContextHolder.getContext()).unregisterReceiver(receiver);
        }
   }

    /**
     * Each run sends an intent carrying only the action; LocalBroadcastManager delivers it to the
     * receiver registered for that action.
     */
    private class ScheduleTask implements Runnable {
        private String action;

        ScheduleTask(String action) {
            this.action = action;
        }

        @Override
        public void run() {
            Logger.v(TAG, "Schedule action=" + action + " " + System.currentTimeMillis());
            Intent intent = new Intent(action);
            LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
        }
    }

}
