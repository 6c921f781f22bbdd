/*
 * Single shared executor for background Runnables. submit lazily creates a five-thread pool, and
 * stop shuts it down immediately and clears it, so a later submit builds a new pool.
 */
package com.jieli.stream.dv.running2.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum  TaskEngine {
    INSTANCE;

    private volatile Executor taskExecutor;

    public synchronized void stop() {
        if (null != taskExecutor) {
            // shutdownNow stops queued tasks from starting and interrupts running ones.
            if (!((ExecutorService) taskExecutor).isShutdown()) {
                ((ExecutorService) taskExecutor).shutdownNow();
            }
        }
        taskExecutor = null;
    }

    public synchronized void submit(Runnable runnable) {
        if (taskExecutor == null) {
            taskExecutor = Executors.newFixedThreadPool(5);
        }
        if (!((ExecutorService) taskExecutor).isShutdown()) {
            taskExecutor.execute(runnable);
        }
    }
}
