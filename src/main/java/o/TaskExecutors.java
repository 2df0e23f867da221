/*
 * Holds two shared executors, created once at class load; only MAIN_THREAD is public.
 */
package o;

import java.util.concurrent.Executor;

public final class TaskExecutors
{
    public static final Executor MAIN_THREAD;
    static final Executor BACKGROUND;
    
    static {
        MAIN_THREAD = new MainThreadExecutor();
        BACKGROUND = new BackgroundExecutor();
    }
}
