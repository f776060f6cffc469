package com.lorreno.common.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads the SDK's network requests run on.
 */
public class ThreadPool {
    /**
     * Threads are made as needed and reused; an idle one ends after a minute.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void submit(Runnable task) {
        pool.submit(task);
    }
}
