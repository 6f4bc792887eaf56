/*
 * Runs submitted NamedRunnable tasks one at a time, in submission order, on a single background
 * thread.
 */
package com.obtara.easylive.live.receiver.player;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Function: 单线程任务队列
 */

public class TaskExecutor implements Runnable {
	private static final String TAG = "b";
	private final ExecutorService executor;

	public TaskExecutor() {
		// A single-thread executor never runs two tasks at the same time.
		executor = Executors.newSingleThreadExecutor();
	}

	public void submitTask(NamedRunnable task) {
		executor.execute(task);
	}

	@Override
	public void run() {

	}
}
