package o;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Implemented by ExecutorFactory, which returns a single-thread pool here.
 */
public interface ExecutorProvider {
    ExecutorService newExecutor(ThreadFactory threadFactory, int i);

    /** A new executor of this provider's kind, on threads of the default factory. */
    default ExecutorService createExecutor() {
        return newExecutor(java.util.concurrent.Executors.defaultThreadFactory(), 1);
    }
}
