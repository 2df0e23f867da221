package o;

/**
 * Runs tasks after a delay and takes back the ones still waiting.
 */
public interface DelayedExecutor {
    /**
     * Runs the runnable once runtime milliseconds from now have passed.
     */
    void runDelayed(long runtime, Runnable runnable);

    /**
     * Drops every pending run of this runnable.
     */
    void cancel(Runnable runnable);
}
