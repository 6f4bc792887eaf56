/*
 * Worker thread that loops taking tasks from its queue and running each through its executor, with
 * a timeout and a retry policy. Timeout messages go to a handler on TaskDispatcher's thread, which
 * cancels the current task under lock when the delay expires. A TaskError lets the task's
 * TaskErrorHandler request a retry, which reruns the same task without taking a new one, up to
 * five runs. shutdown sets quit and interrupts the thread so the blocking take ends the loop.
 */
package com.obtara.easylive.taskqueue;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.obtara.easylive.config.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class TaskWorker extends Thread implements Handler.Callback {
	static AtomicInteger counter = new AtomicInteger();

	private final TaskQueue queue;
	private volatile boolean quit = false;
	private volatile Task currentTask;
	private Handler handler;

	public TaskWorker(TaskQueue queue) {
		super("TaskWorker");
		this.setName("TaskWorker #" + counter.incrementAndGet());
		this.queue = queue;
	}

	@Override
	public void run() {
		// Built on the dispatcher thread's looper, so timeouts are handled there and not on this
		// worker.
		if (handler == null) {
			handler = new Handler(TaskDispatcher.getInstance().getThread().getLooper(), this);
		}
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		boolean retry = false;
		int retryTimes = 0;
		while (true) {
			Task originalTask;
			try {
				if (!retry) {
					// Cleared under lock so a late timeout message cannot cancel a task this
					// worker has finished with.
					synchronized (lock) {
						currentTask = null;
					}
					Logger.log("TaskWorker", getName() + " take request:" + (originalTask = queue.take()).getId() + " priorty=" + originalTask.getPriority()
							+
							" queue.size=" + queue.size());
					originalTask.addMarker(originalTask.getId() + "-queue-take");
					// Tasks cancelled while queued are reported to the dispatcher and skipped.
					if (originalTask.isCancelled()) {
						originalTask.markEvent(originalTask.getId() + "-cancelled");
						continue;
					}
					currentTask = originalTask;
				}
			} catch (InterruptedException e) {
				Logger.error("TaskWorker", getName() + " InterruptedException!!");
				// Interrupts without quit are ignored and the loop goes back to taking.
				if (quit) {
					return;
				}
				continue;
			}


			try {
				retry = false;
				scheduleTimeout(currentTask.getTimeout());
				currentTask.setState(Task.STATE_WORKING);
				// Runs on this thread and blocks it until the executor returns or throws.
				currentTask.getExecutor().submit(currentTask);
				Logger.log("TaskWorker", getName() + " take request:" + currentTask.getId() + " finished!");
			} catch (TaskError e) {
				Logger.error("TaskWorker", e.getMessage());
				TaskErrorHandler errorHandler = currentTask.getErrorHandler();
				if (errorHandler != null) retry = errorHandler.onError(currentTask, e);
			} finally {
				// Retried and cancelled tasks are not reported here; a retried task is reported
				// only when it gives up.
				if (!retry && !currentTask.isCancelled()) {
					currentTask.markEvent(currentTask.getId() + "-finished");
				}

				cancelTimeout();

				if (retry) {
					retryTimes++;
					// Counts every retry. With an error handler that always returns true, runs 1
					// to 4 are retried and the fifth failure gives up, five runs in all.
					if (retryTimes >= 5) { // set max retry times for task retry mechanism
						retry = false;
						retryTimes = 0;
						if (!currentTask.isCancelled()) {
							currentTask.markEvent(currentTask.getId() + "-finished");
						}
					}
					// A cancelled task, e.g. one cancelled by timeout, is not rerun.
					if (currentTask.isCancelled()) { // check cancel
						retry = false;
						retryTimes = 0;
					}
				} else {
					retryTimes = 0;
				}
			}
		}
	}

	private final Object lock = new Object();

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				synchronized (lock) {
					if (currentTask != null) {
						currentTask.cancel();
						currentTask.markEvent(currentTask.getId() + "-timeout");
					}
				}
				return true;
		}
		return false;
	}

	public void shutdown() {
		cancelTimeout();
		// quit is set before the interrupt so the woken take sees it and the thread returns.
		quit = true;
		interrupt();
		// Later timeout calls become no-ops once the handler is gone.
		handler = null;
	}

	public Task getCurrentTask() {
		return currentTask;
	}

	private void scheduleTimeout(long delay) {
		// A delay of 0 or less means no timeout.
		if (handler == null || delay <= 0) return;
		handler.sendEmptyMessageDelayed(1, delay);
	}

	private void cancelTimeout() {
		if (handler == null) return;
		handler.removeMessages(1);
	}

}
