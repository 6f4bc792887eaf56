/*
 * Checked error with a numeric code and text, thrown by executors and passed to TaskErrorHandler.
 */
package com.obtara.easylive.taskqueue;

public class TaskError extends Exception {
	public String error;
	public int errorCode;

	public TaskError(int errorCode, String error) {
		super();
		this.errorCode = errorCode;
		this.error = error;
	}
}
