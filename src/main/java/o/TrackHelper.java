package o;

/**
 * Checks on the points of an import.
 */
public final class TrackHelper {

    private TrackHelper() {
    }

    /**
     * A point is a geocache when it holds geocaching data, so an existing one can be merged with it.
     */
    public static boolean hasGeocaches(Track track) {
        return track.getEventData() != null;
    }
}
