package o;

/**
 * Ids of the items the features of a KML file were shown on the map as.
 */
public final class IdResolver {

    private IdResolver() {
    }

    /** Id of the point or track made of the placemark, -1 when none was made. */
    public static long resolve(TrackTransform transform) {
        return transform.getItemId();
    }
}
