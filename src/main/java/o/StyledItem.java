package o;

/**
 * The map item that draws a ground overlay of a KML file (its image over the map): shown or
 * hidden, its bounds and its opacity.
 */
public interface StyledItem {

    /** The item is shown on the map. */
    boolean hasVisibility();

    void setVisible(boolean visible);

    /** Same as {@link #hasVisibility()}. */
    default boolean isVisible() {
        return hasVisibility();
    }

    /** Where the item lies (x = longitude, y = latitude). */
    BoundsHolder getBounds();

    /** The item can be drawn with an opacity of its own. */
    boolean hasOpacity();

    /** Opacity of the item, 0 (transparent) to 1. */
    void setOpacity(float opacity);
}
