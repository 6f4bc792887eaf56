/*
 * Process-wide dispatcher that turns submitted executors into Tasks and routes them to typed
 * queues on its own background HandlerThread. submit assigns an increasing id, records the task in
 * a shared map and posts message 1. The handler then runs runTask, which either enqueues the task
 * on the queue for its type or, for a positive delay, posts message 2 so scheduleTask waits and
 * retries. Message 3, sent by Task.markEvent, removes the finished task from the map.
 */
package com.obtara.easylive.taskqueue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.obtara.easylive.config.Logger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskDispatcher implements Handler.Callback {
	/**
	 * Holder idiom: the singleton and its thread are built on the first getInstance call, and
	 * class initialization runs this once.
	 */
	private static class DispatcherHolder {
		private static final TaskDispatcher instance;

		static {
			instance = new TaskDispatcher();
			// The thread must start before getLooper, which waits until the looper is ready.
			instance.thread.start();
			instance.workerHandler = new Handler(instance.thread.getLooper(), instance);
			instance.mainHandler = new Handler(Looper.getMainLooper());
		}
	}

	public static TaskDispatcher getInstance() {
		return DispatcherHolder.instance;
	}

	// 保存当前正在执行或在执行队列中的任务
	private final HashMap<Integer, Task> tasks = new HashMap<Integer, Task>();
	/**
	 * Starts at 0, so the first id is 1; ids order tasks of equal priority.
	 */
	private final AtomicInteger idCounter = new AtomicInteger();

	private final TaskQueueRegistry queues;
	private Handler workerHandler;
	private Handler mainHandler;

	/**
	 * Lowers its own priority to background before entering the looper.
	 */
	private final HandlerThread thread = new HandlerThread("TaskDispatcher") {
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
		}
	};

	private TaskDispatcher() {
		queues = new TaskQueueRegistry();
	}

	public int submit(TaskExecutor executor, ITaskCallback callback, int type, int priority) {
		Task task = new Task();
		task.setExecutor(executor);
		task.setCallback(callback);
		task.setType(type);
		task.setPriority(priority);
		task.setId(nextId());
		postTask(task);
		return task.getId();
	}

	public HandlerThread getThread() {
		return thread;
	}

	private int nextId() {
		return idCounter.incrementAndGet();
	}

	private void postTask(Task task) {
		// Locked because submit can come from any thread while removal runs on the dispatcher
		// thread.
		synchronized (tasks) {
			tasks.put(task.getId(), task);
		}

		Message msg = Message.obtain(workerHandler, 1);
		msg.obj = task;
		msg.sendToTarget();
	}

	private void removeTask(Task task) {
		synchronized (tasks) {
			tasks.remove(task.getId());
		}
	}

	private void runTask(Task task) {
		if (task == null || task.isCancelled()) {
			return;
		}
		task.setHandler(workerHandler);

		// E.g. delay 500: message 2 reaches scheduleTask, which clears the delay and posts runTask
		// after 500 ms. The second pass sees no delay and enqueues.
		if (task.getDelay() > 0) {
			Message msg = Message.obtain(workerHandler, 2);
			msg.obj = task;
			msg.sendToTarget();
		} else {
			TaskQueue q = queues.getQueue(task.getType());
			// With no queue for the type, the task is not enqueued.
			if (q != null) {
				task.setState(Task.STATE_ENQUEUE);
				q.enqueue(task);
				Logger.log("TaskTest", "add-" + task.getId());
			}
		}
	}

	private void scheduleTask(final Task task) {
		if (task == null || task.isCancelled()) {
			return;
		}
		long delay = task.getDelay();
		if (delay > 0) {
			// Clearing the delay first keeps the delayed runTask from scheduling again.
			task.setDelay(-1L);
			workerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					runTask(task);
				}
			}, delay);
		} else {
			runTask(task);
		}
	}

	void finishTask(Task task) {
		if (task == null) {
			return;
		}
		Logger.log("TaskTest", "finish-" + task.getId() + "-" + task.getType() + "-" + task.getPriority());
		removeTask(task);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				runTask((Task) msg.obj);
				break;
			case 2:
				scheduleTask((Task) msg.obj);
				break;
			case 3:
				finishTask((Task) msg.obj);
				break;
			default:
				return false;
		}
		return true;
	}
}
