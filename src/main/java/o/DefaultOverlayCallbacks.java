package o;

/**
 * By default it accepts any non-null layer, and apply does nothing.
 */
public class DefaultOverlayCallbacks {

    public boolean isEnabled() {
        return true;
    }

    public boolean accepts(MapItemLayer viewer) {
        return viewer != null;
    }

    public void apply(MapItemLayer viewer, app.CameraCoordinateTransform viewport) {
    }

    /**
     * The item may be drawn over the map, as {@link #accepts}.
     */
    public boolean accept(MapItemLayer item) {
        return accepts(item);
    }

    /**
     * The item was drawn over the map in the given mode; nothing is done by default.
     */
    public void onDrawn(MapItemLayer item, MapItemManager.DrawMode mode) {
    }
}
