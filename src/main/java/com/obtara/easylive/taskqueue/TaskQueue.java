/*
 * Queue contract that TaskDispatcher uses to enqueue and TaskWorker uses to block on take.
 */
package com.obtara.easylive.taskqueue;

public interface TaskQueue {
	public abstract void start();

	public abstract void enqueue(Task task);

	public abstract Task take() throws InterruptedException;

	public abstract int size();
}
