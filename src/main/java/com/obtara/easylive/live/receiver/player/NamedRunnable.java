/*
 * Runnable that stores a public task name and forwards run to the subclass's execute method.
 */
package com.obtara.easylive.live.receiver.player;

/**
 * Function: 设置任务名称
 */

public abstract class NamedRunnable implements Runnable {
	public String taskName;

	public NamedRunnable(String taskName) {
		setTaskName(taskName);
	}

	@Override
	public void run() {
		execute();
	}

	public abstract void execute();

	public void setTaskName(String name) {
		this.taskName = name;
	}
}
