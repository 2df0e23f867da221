package o;

import java.util.concurrent.Executor;

/**
 * The executor of {@link TaskExecutors#BACKGROUND}: it runs each runnable at once on the calling
 * thread, so a continuation runs on the (background) thread that completed the task.
 */
final class BackgroundExecutor implements Executor {

    BackgroundExecutor() {}

    @Override
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
