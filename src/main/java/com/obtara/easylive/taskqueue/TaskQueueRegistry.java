package com.obtara.easylive.taskqueue;

import android.util.SparseArray;

/**
 * The dispatcher's queues, one per task type. A type's queue is created and started on first
 * use; its tasks run one at a time on its own worker thread, highest priority first.
 */
public class TaskQueueRegistry {

    /** Worker threads per queue. */
    private static final int THREADS_PER_QUEUE = 1;

    private final SparseArray<TaskQueue> queues = new SparseArray<TaskQueue>();

    public TaskQueueRegistry() {
    }

    public synchronized TaskQueue getQueue(int type) {
        TaskQueue queue = queues.get(type);
        if (queue == null) {
            queue = new PriorityTaskQueue(THREADS_PER_QUEUE);
            queue.start();
            queues.put(type, queue);
        }
        return queue;
    }
}
