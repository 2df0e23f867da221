/*
 * One-shot cancellation. cancel sets the flags under the lock, then runs the registered Cancelable
 * and the platform signal outside it. The waiting flag makes setCancelable block until those
 * callbacks finish, and a Cancelable set after cancellation is cancelled at once.
 */
package o;

import android.os.CancellationSignal;

public final class CancellationSignalCompat {
    private Cancelable cancelable;
    private boolean cancelled;
    private Object signal;
    private boolean waiting;

    public interface Cancelable {
        void cancel();
    }

    public void cancel() {
        Cancelable currentCancelable;
        Object currentSignal;
        synchronized (this) {
            // Repeated calls return here, so the callbacks run at most once.
            if (this.cancelled) {
                return;
            }
            this.cancelled = true;
            this.waiting = true;
            currentCancelable = this.cancelable;
            currentSignal = this.signal;
        }
        // The callbacks run after the lock is released, so they are not invoked while this
        // object's monitor is held.
        try {
            if (currentCancelable != null) {
                currentCancelable.cancel();
            }
            if (currentSignal != null) {
                SignalHelper.cancel(currentSignal);
            }
        } finally {
            // Runs even if a callback throws, so waiting is cleared and any blocked setCancelable
            // wakes up.
            synchronized (this) {
                this.waiting = false;
                notifyAll();
            }
        }
    }

    public void setCancelable(Cancelable newCancelable) {
        synchronized (this) {
            waitForPending();
            if (this.cancelable == newCancelable) {
                return;
            }
            this.cancelable = newCancelable;
            if (!this.cancelled || newCancelable == null) {
                return;
            }
        }
        // Called outside the lock, so a Cancelable set after cancellation is cancelled
        // immediately.
        newCancelable.cancel();
    }

    /**
     * Must be called while holding this object's monitor. Interruptions are swallowed and the wait
     * resumes until cancel finishes.
     */
    private void waitForPending() {
        while (this.waiting) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    static class SignalHelper {
        /**
         * signal must be a CancellationSignal, otherwise a ClassCastException is thrown.
         */
        static void cancel(Object signal) {
            ((CancellationSignal) signal).cancel();
        }
    }
}
