/*
 * Work run by a task: workers call submit, and Task.cancel calls start.
 */
package com.obtara.easylive.taskqueue;

public interface TaskExecutor {
	public abstract void start();

	public abstract void submit(Task task) throws TaskError;
}
