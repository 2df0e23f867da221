package o;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import app.Logger4;

/**
 * Singleton class that processes sensor provided data (proximity sensor) and determines if a wave
 * gesture was performed.
 */
public class ProximityGestureManager {

    /**
     * All possible detected gestures:
     */
    enum Gesture {
        /**
         * User did not wave in front of his phone.
         */
        NO,
        /**
         * Waved once in front of phone.
         */
        WAVE_ONCE,
        /**
         * User waved twice in a given window.
         */
        WAVE_TWICE,
        /***
         * User waved three or more times in a given window.
         */
        WAVE_THREE_OR_MORE
    }

    public static void start() {
        // With mode 0 no instance is created, so the proximity listener is never registered.
        if (AppHolder.prefs.getProximityGesture().getMode() == 0) {
            // no gesture action was set
            return;
        }
        getInstance();
    }

    public static void destroy() {
        destroyInstance();
    }

    public static void stop() {
        if (instance == null) {
            // instance wasn't started or was destroyed
            return;
        }

        // Keeps the listener registered and only drops the current window; the next distance
        // change opens a new one.
        getInstance().resetWindow();
    }

    /**
     * Get class instance.
     *
     * @return current instance
     */
    private static ProximityGestureManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ProximityGestureManager();
                }
            }
        }
        return instance;
    }

    /**
     * Destroy instance object.
     */
    private static void destroyInstance() {
        synchronized (LOCK) {
            if (instance != null) {
                // The listener must be unregistered before the reference is dropped, or it stays
                // registered with the sensor source.
                instance.unregister();
            }
            instance = null;
        }
    }

    // singleton lock object
    private static final Object LOCK = new Object();

    private static ProximityGestureManager instance;

    // listener for proximity sensor changes
    private final ProximityListener listener;
    // window within we should check for gestures
    private GestureWindow window;

    private ProximityGestureManager() {
        listener = new ProximityListener();
        // Every created instance registers here, so it must be released through destroy().
        SensorOrientation.getInstance().register(listener);
    }

    private void resetWindow() {
        if (window != null) {
            window.cancelTimer();
        }
        window = null;
    }

    private void unregister() {
        resetWindow();
        SensorOrientation.getInstance().unregister(listener);
    }

    /**
     * Direction of a proximity change.
     */
    enum Direction {
        /**
         * Object goes near proximity sensor.
         */
        CLOSE,
        /**
         * Object goes far from proximity sensor.
         */
        FAR
    }

    /**
     * GestureWindow object, that should be used to determine if time interval in 'timeoutMs'
     * contains a gesture or not.
     */
    class GestureWindow {
        // Duration of the gesture window (in milliseconds).
        final long timeoutMs = 2000;
        private final long startTime;
        private final List<Event> events;
        private Timer timer;

        /**
         * Default constructor.
         */
        GestureWindow() {
            startTime = System.currentTimeMillis();
            events = new ArrayList<>();

            // start audit timer
            timer = new Timer();
            // After 2000 ms the timer only cancels itself; the closed window stays assigned until
            // the next event replaces it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    cancelTimer();
                }
            }, timeoutMs);
        }

        /**
         * Cancel the internal timer, which closes this window.
         */
        private void cancelTimer() {
            if (timer == null) {
                // timer was cancelled before
                return;
            }

            // cancel audit timer
            timer.cancel();
            timer = null;
        }

        /**
         * Add new event to handler.
         *
         * @param dir direction of event
         */
        void addEvent(Direction dir) {
            // Events reaching a closed window are dropped; the listener normally opens a new
            // window before adding.
            if (!isOpen()) {
                // check if this is right window for recording gestures
                return;
            }
            events.add(new Event(dir));
            analyzeEvents();
        }

        /**
         * Check if window is active in order to record gestures.
         *
         * @return <code>true</code> if still active
         */
        boolean isOpen() {
            // Both the timer and the elapsed time must allow it; either one alone closes the
            // window.
            return timer != null && System.currentTimeMillis() - startTime < timeoutMs;
        }

        /**
         * Internal method for analyzing array with records about wave action that was detected.
         */
        private void analyzeEvents() {
            // do basic audit where we don't have enough events so we cannot analyze
            if (events == null || events.size() < 2) {
                // At least two events are needed, because one wave is a CLOSE followed later by a
                // FAR.
                Logger4.d("analyzeEvents(), not enough events");
                return;
            }

            // Several CLOSE events before one FAR count as one wave, and a FAR with no earlier
            // CLOSE is ignored. Example: FAR, CLOSE, CLOSE, FAR, CLOSE, FAR gives 2 waves.
            boolean close = false;
            int waveCount = 0;
            for (Event event : events) {
                if (event.direction == Direction.CLOSE) {
                    close = true;
                } else if (event.direction == Direction.FAR) {
                    if (close) {
                        waveCount++;
                        close = false;
                    }
                }
            }

            // now handle the gesture that was performed
            if (waveCount >= 3) {
                handleGesture(Gesture.WAVE_THREE_OR_MORE);
            } else if (waveCount == 2) {
                handleGesture(Gesture.WAVE_TWICE);
            } else if (waveCount == 1) {
                handleGesture(Gesture.WAVE_ONCE);
            }
        }

        /**
         * Class that holds a single proximity event.
         */
        class Event {
            /**
             * Timestamp of wave gesture.
             */
            final long timestamp;

            /**
             * Direction of wave.
             */
            final Direction direction;

            /**
             * Default constructor.
             *
             * @param direction direction of wave
             */
            Event(Direction direction) {
                // Milliseconds since the window opened, not wall-clock time.
                this.timestamp = System.currentTimeMillis() - startTime;
                this.direction = direction;
            }
        }
    }

    /**
     * Class that handles proximity sensor value changes.
     */
    class ProximityListener implements SensorSource {
        private ProximityListener() {}

        @Override
        public Requirement getRequirement() {
            return Requirement.NOT_REQUIRED;
        }

        @Override
        public void onSensorValue(float value) {
            // not used
        }

        @Override
        public void onDistanceChanged(float distance, float maxRange) {
            // Checked first, so no window or timer is created while gestures are disabled.
            if (!Flags.INSTANCE.isGestureEnabled()) {
                return;
            }
            // The first event after the previous window closed always starts a fresh window.
            if (window == null || !window.isOpen()) {
                window = new GestureWindow();
            }

            // Any distance below the sensor's maximum range counts as CLOSE.
            if (distance >= maxRange) {
                window.addEvent(Direction.FAR);
            } else {
                window.addEvent(Direction.CLOSE);
            }
        }

        @Override
        public void onRawValues(float min, float max, float value, float accuracy) {
            // not used
        }

        @Override
        public boolean isHighAccuracy() {
            return false;
        }

        @Override
        public boolean isStreaming() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public boolean isWakeUp() {
            return false;
        }
    }

    private void handleGesture(Gesture gesture) {
        // Runs 100 ms later on the main thread, and the window may have been reset by then by
        // stop, destroy or an earlier valid gesture.
        Handlers.main.postDelayed(100L, () -> {
            if (gesture == null || window == null) {
                return Unit.INSTANCE;
            }

            // determine if gesture is valid
            final int action = AppHolder.prefs.getProximityGesture().getMode();
            // Only a single wave in mode 1 or a double wave in mode 2 is valid; WAVE_THREE_OR_MORE
            // never is. In mode 1 the first wave of a double wave already fires.
            boolean valid = (action == 1 && gesture == Gesture.WAVE_ONCE) ||
                    (action == 2 && gesture == Gesture.WAVE_TWICE);
            Logger4.d("onGestureFinished(), gesture:" + gesture +
                    ", type:" + action + ", valid:" + valid);

            // handle gesture if valid
            if (valid) {
                // close current window
                window.cancelTimer();
                // Cleared so later events start a new count instead of firing again from the same
                // events.
                window = null;

                // get screen controller
                DeviceScreenController dsc = DeviceScreenController.getInstance();

                // check if session is active
                if (!dsc.isActive()) {
                    // With no active session, the policy is applied only when sensor settings are
                    // enabled.
                    if (SensorSettings.isEnabled()) {
                        dsc.setPolicy(SensorSettings.getPolicy());
                    }
                } else {
                    // session is active
                    dsc.setPolicyForSource(SensorSettings.getPolicy(), DeviceScreenController.Source.PROXIMITY_SENSOR);
                    if (Dimensions.disableIdleCounter) {
                        // disable idle counter
                        IdleTimeCounter.getInstance().setEnabled(false);
                    }
                }
            }

            return Unit.INSTANCE;
        });
    }
}
