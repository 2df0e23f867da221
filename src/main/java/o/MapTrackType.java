package o;

/**
 * Geometry of a placemark that is a point: its item on the map is a point ({@link Track}) of the
 * points layer.
 */
public class MapTrackType implements TrackSource {
}
