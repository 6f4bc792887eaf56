/*
 * Priority-ordered task queue served by a fixed pool of TaskWorker threads that all block on take.
 * Ordering comes from Task.compareTo: higher priority runs first, and equal priority runs in id
 * order. enqueue accepts tasks only while running and may cancel a running task to make room for a
 * priority-3 one.
 */
package com.obtara.easylive.taskqueue;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.taskqueue.test.TaskTest;

import java.util.ArrayList;
import java.util.concurrent.PriorityBlockingQueue;

public class PriorityTaskQueue implements TaskQueue {
	private final PriorityBlockingQueue<Task> queue = new PriorityBlockingQueue<>();
	private final TaskWorker[] workers;
	private boolean running;

	public PriorityTaskQueue(int threads) {
		workers = new TaskWorker[threads];
	}

	@Override
	public void start() {
		// Shuts down existing workers first, so a restart replaces the previous workers rather
		// than adding to them.
		stop();
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new TaskWorker(this);
			workers[i].start();
		}
		running = true;
	}

	public void stop() {
		for (int i = 0; i < workers.length; i++) {
			if (workers[i] != null) {
				workers[i].shutdown();
			}
		}
		running = false;
	}

	@Override
	public void enqueue(Task task) {
		// Tasks enqueued before start or after stop are dropped.
		if (!running) return;

		// a top-priority task preempts the first worker running a lower-priority task
		if (task.getPriority() == 3) {
			// Scans workers in order. The first idle worker ends the scan with nothing cancelled,
			// since it can take the new task; otherwise the first worker on a non-3 task is
			// cancelled. E.g. workers running [1, 3] cancel worker 0, while [3, idle] cancels
			// none.
			for (int i = 0; i < workers.length; i++) {
				Task worker = workers[i].getCurrentTask();

				if (worker != null) {
					if (worker.getPriority() != 3) {
						worker.cancel();
						break;
					}
				} else {
					break;
				}
			}
		}

		task.addMarker("add-to-queue");
		queue.add(task);
		if (TaskTest.ENABLED) {
			Logger.log("queue-profile", "\n queue profile:");
			ArrayList<Task> _tasks = new ArrayList<Task>();
			// The copy follows the queue's internal heap order, not sorted priority order.
			_tasks.addAll(queue);
			for (int i = 0; i < _tasks.size(); i++) {
				Task t = _tasks.get(i);
				Logger.log("queue-profile", t.getId() + "-" + TaskTest.PRIORITY_NAMES[t.getPriority()] + "-" + TaskTest.TYPE_NAMES[t.getType()]);
			}
		}
	}

	@Override
	public Task take() throws InterruptedException {
		return queue.take();
	}

	@Override
	public int size() {
		return queue.size();
	}
}
