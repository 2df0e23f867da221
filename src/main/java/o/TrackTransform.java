package o;

/**
 * A placemark of a KML file: its geometry and the id of the item (a point or a track) it was
 * shown on the map as.
 */
public class TrackTransform extends Transformer {

    private final TrackSource source;
    private final long itemId;

    public TrackTransform(String tagName, String id, Transformer parent, TrackSource source, long itemId) {
        super(tagName, id, parent);
        this.source = source;
        this.itemId = itemId;
    }

    /** Geometry of the placemark. */
    public TrackSource getSource() {
        return source;
    }

    /** Id of the point or track made of the placemark, -1 when none was made. */
    public long getItemId() {
        return itemId;
    }
}
