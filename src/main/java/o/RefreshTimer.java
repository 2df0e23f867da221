package o;

import android.os.Handler;
import android.os.Looper;
import app.Logger4;

/**
 * Simple timer that allows to get refresh callbacks at specific interval and stop
 * any further at certain point.
 */
public abstract class RefreshTimer {

    private final long period;

    private long startTime;
    private Handler handler;

    public RefreshTimer(long period) {
        this.period = period;
    }

    /**
     * Result of the state check for the current tick.
     */
    public enum TickResult { VALID, TERMINATE, SKIP_ACTION }

    /**
     * Start the looping mechanism.
     */
    public void start() {
        if (handler != null) {
            Logger4.e(new Exception(), "TimerRefresher", "start(), attempt to start already running timer");
            return;
        }

        // A non-null handler marks the timer as running; start() refuses a second start until
        // stop() has cleared it.
        startTime = System.currentTimeMillis();
        handler = new Handler(Looper.getMainLooper());
        // The first tick runs at once on the caller's thread. Only later ticks go through the
        // main-looper handler, each one period after the previous tick finished.
        tickRunnable.run();
    }

    /**
     * Stop any current looping.
     */
    @SuppressWarnings("WeakerAccess")
    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
        handler = null;
    }

    /**
     * Check the state on every tick.
     *
     * @return state which describes if action should be performed or not. If the value
     * 'TickResult.TERMINATE' is returned, the tick runnable will be terminated.
     */
    public abstract TickResult checkState();

    /**
     * Method called on every tick when the state is valid.
     */
    public abstract void performAction();

    /**
     * Runner used for checking state and reposting the next runnable.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();

            // post next request if required
            if (handler == null) {
                return;
            }
            handler.postDelayed(tickRunnable, period);
        }
    };

    /**
     * This method will be called on every tick from the 'run' method.
     */
    private void tick() {
        TickResult res = checkState();
        if (res == TickResult.VALID) {
            try {
                // An exception from performAction is logged and the loop keeps going. Exceptions
                // from checkState are not caught here.
                performAction();
            } catch (Exception e) {
                Logger4.e(e, "TimerRefresher", "performOneTimeAction()");
            }

        } else if (res != TickResult.SKIP_ACTION) {
            if (res == TickResult.TERMINATE) {
                stop();
            }
        }
    }
}
