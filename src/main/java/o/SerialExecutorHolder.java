/*
 * Lazily builds one shared executor with a single thread and an unbounded queue, so tasks run one
 * at a time in submission order.
 */
package o;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SerialExecutorHolder {
    private static ThreadPoolExecutor executor;

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(), new BackgroundThreadFactory());
            // Lets the lone thread exit after 10 idle seconds; a new thread starts with the next
            // task.
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }
}
