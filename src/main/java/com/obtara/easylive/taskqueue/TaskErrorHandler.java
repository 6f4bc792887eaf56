package com.obtara.easylive.taskqueue;

/**
 * Called on the worker thread; a retry reruns the task without requeueing it.
 */
public interface TaskErrorHandler {
	/* 	return true, task will retry,
	  	return false, task will finish
 		a task is given up after 5 failed runs or when it is cancelled
	 */
	public boolean onError(Task task, TaskError error);
}
