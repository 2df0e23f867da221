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

    public void apply(MapItemLayer viewer, MapItemManager.Viewport viewport) {
    }
}
