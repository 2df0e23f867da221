package o;

import android.os.CancellationSignal;

public final class AppMeasurementJobService {
    private Cancelable cancelable;
    private boolean cancelled;
    private Object signal;
    private boolean waiting;

    public interface Cancelable {
        void cancel();
    }

    /**
     * Runs at most once. Callbacks run outside the lock so they may call back into this object.
     * waiting stays true until they finish, which makes setCancelable block meanwhile.
     */
    public void cancel() {
        Cancelable cancelable2;
        Object obj;
        synchronized (this) {
            if (this.cancelled) {
                return;
            }
            this.cancelled = true;
            this.waiting = true;
            cancelable2 = this.cancelable;
            obj = this.signal;
        }
        try {
            if (cancelable2 != null) {
                cancelable2.cancel();
            }
            if (obj != null) {
                SignalHelper.cancel(obj);
            }
        } finally {
            synchronized (this) {
                this.waiting = false;
                notifyAll();
            }
        }
    }

    /**
     * Blocks while cancel is running its callbacks. A cancelable set after cancellation is
     * cancelled at once, outside the lock.
     */
    public void setCancelable(Cancelable cancelable2) {
        synchronized (this) {
            waitForPending();
            if (this.cancelable == cancelable2) {
                return;
            }
            this.cancelable = cancelable2;
            if (!this.cancelled || cancelable2 == null) {
                return;
            }
        }
        cancelable2.cancel();
    }

    private void waitForPending() {
        // Interrupts are swallowed and the wait is retried until cancel clears waiting.
        while (this.waiting) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    static class SignalHelper {
        /**
         * obj must be a CancellationSignal, otherwise a ClassCastException is thrown.
         */
        static void cancel(Object obj) {
            ((CancellationSignal) obj).cancel();
        }
    }
}
