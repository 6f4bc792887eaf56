package com.obtara.easylive.taskqueue.test;

/**
 * Switch and labels of the task-queue profile log (PriorityTaskQueue prints the queue after
 * every enqueue while ENABLED).
 */
public class TaskTest {

    public static final boolean ENABLED = false;

    /** Indexed by Task.getPriority() (1 default … 3 preempts running tasks). */
    public static final String[] PRIORITY_NAMES = {"none", "normal", "high", "immediate"};

    /** Indexed by Task.getType() (2 is the default: file and store work). */
    public static final String[] TYPE_NAMES = {"none", "network", "io", "compute"};
}
