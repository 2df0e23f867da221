package o

/**
 * Map item drawn between two corners of the map (a ground overlay's image): [bounds] holds its
 * corners. [RenderUtils] widens a box by them and counts such items as areas, under the name
 * MapOverlayLayer: o/MapOverlayLayer.java (the ground overlay's map item) is left out of the
 * build, as nothing in it creates ground overlays: the build reads KML with FileParser (points and
 * lines only), and the first commit's loaders of them (app/KmlUtils.java, o/FileOverlayLoader.java)
 * stand on a KML model and an OverlayLoader that exist nowhere. Nothing implements it.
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
