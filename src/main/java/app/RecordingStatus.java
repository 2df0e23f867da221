package app;

/**
 * State of the recording of {@link TrackRecordingService} at one moment (see
 * {@link RecordingState#snapshot()}): the name of the recorded track, its distance, its duration
 * and its activity type.
 */
public final class RecordingStatus {

    private final String name;
    private final double distance;
    private final long duration;
    private final int activityType;

    public RecordingStatus(String name, double distance, long duration, int activityType) {
        this.name = name;
        this.distance = distance;
        this.duration = duration;
        this.activityType = activityType;
    }

    /** Name of the recorded track. */
    public String getName() {
        return name;
    }

    /** Distance recorded, in metres. */
    public double getDistance() {
        return distance;
    }

    /** Time recorded, pauses left out, in seconds. */
    public long getDuration() {
        return duration;
    }

    /** Activity type of the recorded track (its track type). */
    public int activityType() {
        return activityType;
    }

    @Override
    public String toString() {
        return "RecordingStatus(" + name + ", " + distance + " m, " + duration + " s, type " + activityType + ")";
    }
}
