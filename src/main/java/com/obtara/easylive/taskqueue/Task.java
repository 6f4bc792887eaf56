/*
 * Unit of work carrying an executor, a weakly held callback, a type that selects its queue, a
 * priority, an optional delay and a timeout. TaskDispatcher assigns the id and handler, and
 * TaskWorker runs the task through its executor. markEvent reports completion to the dispatcher by
 * sending message 3 to the handler. It then either records markers or logs tasks that took 3 s or
 * more since their first marker.
 */
package com.obtara.easylive.taskqueue;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

public class Task implements Comparable<Task> {
	private Handler handler;

	@Override
	public int compareTo(Task another) {
		return compareWith(another);
	}

	/**
	 * Higher priority sorts first, and equal priority sorts by ascending id, i.e. submission
	 * order. E.g. priority 3 against 1 returns 1 - 3 = -2, so this task comes first.
	 */
	public int compareWith(Task another) {
		// Note: The reversed arguments produces the descending order of priority.
		int p = getPriority();
		int ap = another.getPriority();
		return p == ap ? id - another.id : ap - p;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void addMarker(String name) {
		if (TaskLog.MarkerLog.ENABLED) {
			log.add(name, Thread.currentThread().getId());
		} else if (startTime == 0) {
			startTime = SystemClock.elapsedRealtime();
		}
	}

	void markEvent(final String marker) {
		if (handler != null) {
			// Message 3 makes TaskDispatcher drop the task from its map of active tasks.
			handler.obtainMessage(3, this).sendToTarget();
		}

		if (TaskLog.MarkerLog.ENABLED) {
			final long threadId = Thread.currentThread().getId();
			// Off the main thread, the entries are added and the log finished on the main thread
			// instead.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						log.add(marker, threadId);
						log.finish(Task.this.toString());
					}
				});
				return;
			}

			log.add(marker, threadId);
			log.finish(toString());
		} else {
			long duration = SystemClock.elapsedRealtime() - startTime;
			// only tasks that took 3 s or more are logged
			if (duration >= 3000L) {
				TaskLog.debug("%d ms: %s", duration, toString());
			}
		}
	}

	private TaskExecutor executor;
	/**
	 * Held weakly so a pending task does not keep its callback alive; getCallback returns null
	 * once the callback is collected.
	 */
	private WeakReference<ITaskCallback> callback;
	private TaskErrorHandler errorHandler;
	private volatile boolean cancelled = false;
	private int id; // unique id
	private int priority = 1;
	private int type = 2;
	/**
	 * Exists only when marker logging is enabled, and every use is guarded by the same flag.
	 */
	private final TaskLog.MarkerLog log = TaskLog.MarkerLog.ENABLED ? new TaskLog.MarkerLog() : null;

	private long startTime = 0L;

	public static final int STATE_BEGIN = 1;
	public static final int STATE_ENQUEUE = 2;
	public static final int STATE_WORKING = 3;
	private int state = Task.STATE_BEGIN;

	/** 延时处理(ms)，不大于0时马上执行 */
	private long delay = -1L;
	/**
	 * One minute; a worker cancels the task if it runs longer, and a value of 0 or less disables
	 * that.
	 */
	private long timeout = 60 * 1000;

	public TaskExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(TaskExecutor executor) {
		this.executor = executor;
	}

	public ITaskCallback getCallback() {
		if (callback != null) return callback.get();
		return null;
	}

	public void setCallback(ITaskCallback callback) {
		// A null callback leaves any earlier one in place.
		if (callback == null) return;

		this.callback = new WeakReference<ITaskCallback>(callback);
	}

	public void cancel() {
		// Volatile because workers and the timeout handler read it from other threads.
		cancelled = true;
		if (executor != null) {
			executor.start();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public long getTimeout() {
		return timeout;
	}

	public TaskErrorHandler getErrorHandler() {
		return errorHandler;
	}
}
