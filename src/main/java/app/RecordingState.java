package app;

import o.TrackRecord;

/**
 * State of the track recording that {@link TrackRecordingService} runs: its flags and counters,
 * set by the service (its update thread each second) and read by its notification, its listeners
 * and the status it posts.
 */
public final class RecordingState {

    /** Hears of each change of the recording's state. */
    public interface Listener {

        /**
         * The state changed.
         *
         * @param skipNotification true when the service's notification is left as it is
         */
        void onStateChanged(boolean skipNotification);
    }

    /** A recording runs (it may be paused). */
    public static volatile boolean running;

    /** The running recording is paused. */
    public static volatile boolean paused;

    /** Distance recorded so far, in metres. */
    public static volatile double distance;

    /** Points recorded so far. */
    public static volatile int pointCount;

    // time recorded so far, pauses left out, in ms
    private static volatile long elapsedTime;

    private RecordingState() {}

    /** Time recorded so far, pauses left out, in ms. */
    public static long elapsedTime() {
        return elapsedTime;
    }

    public static void setElapsedTime(long time) {
        elapsedTime = time;
    }

    /** State of the recording now. */
    public static RecordingStatus status() {
        return snapshot();
    }

    /** The state of the recording at this moment, kept apart from later changes. */
    public static RecordingStatus snapshot() {
        TrackRecord track = TrackRecordingService.currentTrack;
        return new RecordingStatus(track != null ? track.getName() : "", distance,
                elapsedTime / 1000L, track != null ? track.getTrackType() : 0);
    }
}
