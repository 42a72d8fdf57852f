/*
 * Shares one executor across the process, created once at class load with as many core and maximum
 * threads as there are processors.
 */
package util.threads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPools {

    private static int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Unbounded queue: because core equals maximum, extra tasks wait here instead of being
     * rejected.
     */
    private static final BlockingQueue workQueue = new LinkedBlockingQueue();
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    private static ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(
                cpuCount, cpuCount, 1L, keepAliveUnit, workQueue
        );
    }

    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
