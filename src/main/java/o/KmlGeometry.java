package o;

/**
 * A geometry of a KML placemark as app/KmlUtils.createGeometry reads it: its type (part of the
 * placemark's draw order, {@link app.KmlUtils#computeDrawOrder}) and its points.
 */
public abstract class KmlGeometry extends KmlObject {

    protected KmlGeometry(KmlReader reader) {
        super(reader);
    }

    /** 1 point, 2 line, 3 polygon, 4 multi-geometry, 5 track; 0 for a ring or a multi-track. */
    public long getGeometryType() {
        return 0;
    }

    /** Number of the geometry's points. */
    public int getPointsCount() {
        return getPointCount();
    }

    int getPointCount() {
        return 0;
    }
}
