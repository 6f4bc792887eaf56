// Stand-in for the maker's Volley fork (com.tortavio.volley.GlobalExecutor): background tasks that can be cancelled by tag.
package com.tortavio.volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GlobalExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<String, List<Future<?>>> TASKS = new HashMap<>();

    /** Runs the task in the background under the tag, so {@link #cancel} can stop it. */
    public static synchronized Future<?> execute(String tag, Runnable task) {
        Future<?> future = EXECUTOR.submit(task);
        List<Future<?>> list = TASKS.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            TASKS.put(tag, list);
        }
        for (Iterator<Future<?>> it = list.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        list.add(future);
        return future;
    }

    /** Cancels (interrupting) every task still pending or running under the tag. */
    public static synchronized void cancel(String tag) {
        List<Future<?>> list = TASKS.remove(tag);
        if (list != null) {
            for (Future<?> future : list) {
                future.cancel(true);
            }
        }
    }
}
