package o;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Implemented by ExecutorFactory, which returns a single-thread pool here.
 */
public interface ExecutorProvider {
    ExecutorService newExecutor(ThreadFactory threadFactory, int i);
}
