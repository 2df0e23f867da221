/*
 * Thread factory that names every thread it creates SplitCompatBackgroundThread;
 * SerialExecutorHolder uses it for its executor.
 */
package o;

import java.util.concurrent.ThreadFactory;

final class BackgroundThreadFactory implements ThreadFactory {
    BackgroundThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "SplitCompatBackgroundThread");
    }
}
