package o;

/**
 * Geometry of a placemark of a KML file: a point ({@link MapTrackType}) or a line. A point is
 * shown as a point of the points layer, a line by a track layer.
 */
public interface TrackSource {
}
