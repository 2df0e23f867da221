package o;

/**
 * A feature of a KML file drawn as a map item of its own with an alpha the user sets (a ground
 * overlay).
 */
public interface StyleItem {

    /** The map item that draws the feature. */
    StyledItem getItem();

    /** Alpha of the feature, 0 (transparent) to 255. */
    int getAlpha();

    void setAlpha(int alpha);
}
