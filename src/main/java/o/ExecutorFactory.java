/*
 * Builds fixed-size thread pools for ExecutorProvider; the interface method always asks for one
 * thread.
 */
package o;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ExecutorFactory implements ExecutorProvider {
    private ExecutorFactory() {
    }

    public final ExecutorService newExecutor(int threadCount, ThreadFactory threadFactory, int i2) {
        // Core and maximum size both equal threadCount and the queue is unbounded, so extra tasks
        // wait instead of being rejected. With core timeout on, idle threads end after 60 seconds
        // and the pool can shrink to none.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(threadCount, threadCount, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }

    ExecutorFactory(DistanceMath distanceMath) {
        this();
    }

    @Override // o.ExecutorProvider
    public final ExecutorService newExecutor(ThreadFactory threadFactory, int i) {
        return newExecutor(1, threadFactory, 1);
    }
}
