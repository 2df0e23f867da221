/*
 * Scheduled to run after a deadline: if the future is still unfinished, it cancels the future with
 * interruption, logs this, and runs the optional onTimeout callback.
 */
package o;

public final class TimeoutTask implements java.lang.Runnable {
    public final java.util.concurrent.Future future;
    public final java.lang.Runnable onTimeout;

    public TimeoutTask(java.util.concurrent.Future future, java.lang.Runnable onTimeout) {
        this.future = future;
        this.onTimeout = onTimeout;
    }

    @Override
    public final void run() {
        java.util.concurrent.Future future = this.future;
        java.lang.Runnable onTimeout = this.onTimeout;
        // A future that finished or was already cancelled did not time out, so nothing happens.
        if (future.isDone() || future.isCancelled()) {
            return;
        }
        future.cancel(true);
        BillingLog.log("BillingClient", "Async task is taking too long, cancel it!");
        if (onTimeout != null) {
            onTimeout.run();
        }
    }
}
