package o;
import app.Logger4;

/**
 * A background poller that every 5 seconds takes at most one pending screen event and may turn the
 * screen off once the configured idle delay has passed.
 */
public class IdleTimeCounter implements Runnable {

    /**
     * <code>IdleTimeCounter</code> singleton instance
     */
    private static volatile IdleTimeCounter instance;

    /**
     * Get tracker instance.
     *
     * @return tracker instance
     */
    public static IdleTimeCounter getInstance() {
        if (instance == null) {
            synchronized ("IdleTimeCounter") {
                if (instance == null) {
                    instance = new IdleTimeCounter();
                }
            }
        }
        return instance;
    }


    /**
     * Release (destroy) instance.
     */
    public static void release() {
        // Ends the polling loop and drops the instance. The constructor starts a new thread, so a
        // later getInstance starts polling again.
        synchronized ("IdleTimeCounter") {
            if (instance != null) {
                instance.markStopped();
            }
            instance = null;
        }
    }


    /**
     * Time in milliseconds since the epoch. It is set when the thread starts and by
     * updateLastActivity, and idle time is measured from it.
     */
    private volatile long lastActivityTime;
    private volatile boolean stopped = true;

    private IdleTimeCounter() {
        setStopped(true);
    }


    private void startThread() {
        stopped = false;

        updateLastActivity();

        Thread trackerThread = new Thread(this);
        trackerThread.start();
    }


    /**
     * Mark stopped status.
     */
    private void markStopped() {
        stopped = true;
    }


    /**
     * Return true if tracker is running or not.
     *
     * @return boolean
     */
    private boolean isRunning() {
        return !stopped;
    }

    /**
     * Sets last activity time to {@link System#currentTimeMillis()}
     */
    public void updateLastActivity() {
        lastActivityTime = System.currentTimeMillis();
    }

    public void setStopped(boolean pIsStopped) {
        if(pIsStopped) {
            if(!isRunning()) {
                startThread();
            }
        } else {
            if(isRunning()) {
                markStopped();
            }
        }
    }

    @Override
    public void run() {
        // stopped is checked only between sleeps, so the loop may run one more pass after
        // markStopped.
        while(!stopped) {
            try {
                ScreenEvent lastEvent = null;
                if(EventQueue.hasPending()) {
                    lastEvent = EventQueue.next();
                }
                // Turning the screen off is considered only in a pass that dequeued an event.
                if(lastEvent != null) {
                    doActionTurnScreenOff(lastEvent);
                }
                // sleep 5 seconds
                Thread.sleep(5000);
            } catch (Exception e) {
                // Any exception, including an interrupt of the sleep, is logged, and the loop
                // keeps running.
                Logger4.e(e, "IdleTimeCounter", "run()");
            }
        }
    }

    private void doActionTurnScreenOff(ScreenEvent lastEvent) {
        DeviceScreenController screenController = DeviceScreenController.get();
        if(screenController.isScreenOff()) {
            // screen is already off - nothing to do
            return;
        }
        DevicePreferences prefs = PrefsRegistry.INSTANCE.getPrefs();
        long onOffDiff = prefs.getScreenOffDelay();
        // A delay of zero or less disables automatic screen off.
        if(onOffDiff <= 0) {
            // no off screen delay - not turn screen off
            return;
        }
        final long currentActTime = System.currentTimeMillis();
        long diff = currentActTime - lastActivityTime;
        // Idle time must strictly exceed the delay, e.g. with a 30,000 ms delay exactly 30,000 ms
        // idle does nothing.
        if(diff <= onOffDiff) {
            // not yet the time to turn device screen off
            return;
        }

        // The screen stays on if navigation will need it within the next five seconds.
        if(isExpectedNavigationScreenOnSoon()) {
            // some event id expected soon - do not turn screen off now
            return;
        }

        Logger.logInfo("IdleTimeCounter", "doActionTurnScreenOff(), diff:"+diff+", onOffDiff:"+onOffDiff+", screen turned OFF");
        screenController.turnOff(lastEvent);
    }

    /**
     * Checks planned navigation events if any event will occur soon and returns true, otherwise false
     * @return true if some event will occur soon, otherwise false
     */
    private boolean isExpectedNavigationScreenOnSoon() {
        if(!AppFeatures.isEnabledNavigation()) {
            // navigation is not enabled - nothing to do here
            return false;
        }
        if(!PrefsRegistry.INSTANCE.getPrefs().isEnabled(DeviceScreenController.KIND.NAVIGATION)) {
            // automatic screen on for navigation is not one - nothing to do
            return false;
        }

        AppContext appContext = AppContext.getInstance();
        NavigationEvent nextEvent = appContext.getNextNavigationEvent();
        // precision for "expected" event soon and is 5 sec
        final long ONE_SEC = 1000L;
        final long screenDuration = 5L * ONE_SEC;

        // The first check is an event planned inside the five-second window.
        if(nextEvent.isWithin(screenDuration)) {
            Logger4.d("IdleTimeCounter", "isExpectedNavigationScreenOnSoon(), voice command planned in next five seconds");
            return true;
        }
        // The second check is whether the next navigation point is less than 5,000 ms away.
        if(nextEvent.getTimeUntil() < screenDuration) {
            Logger4.d("IdleTimeCounter", "isExpectedNavigationScreenOnSoon(), navigation point closer then five seconds");
            return true;
        }
        return false;
    }
}
