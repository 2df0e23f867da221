package o

/**
 * Map item drawn between two corners of the map (a ground overlay's image): [bounds] holds its
 * corners. [RenderUtils] widens a box by them and counts such items as areas, under the name
 * MapOverlayLayer: o/MapOverlayLayer.java (the ground overlay's map item) is left out of the
 * build, as its ground overlay (o/StringTransform.java) is written on a KML reader that exists
 * nowhere. Nothing implements it until that item lands.
 */
interface OverlayCorners {

    /** The item's corners, null while it has none. */
    val bounds: Corners?

    /** Two opposite corners of an item ([first], [second]). */
    class Corners(@JvmField val first: Location2, @JvmField val second: Location2) {

        /** Both corners are valid locations. */
        fun isValid(): Boolean = PointUtils.isValid(first) && PointUtils.isValid(second)
    }
}
