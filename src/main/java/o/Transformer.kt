package o

/**
 * A feature of a KML file as the package entries ([PackageMatcher]) list it: a node of the
 * feature tree with its id, label, description and region. Groups ([GroupTransform]) hold
 * children, tracks ([TrackTransform]) the geometry of a placemark, ground overlays
 * ([StringTransform]) the map item that draws their image.
 *
 * (o/Transformer.java, the parser's feature base, stays out of the build: it is written on a KML
 * reader that exists nowhere. This class holds what the package entries read of a feature.)
 */
abstract class Transformer(
    /** Id of the feature in its file. */
    val id: String,
    /** Name of the feature, "" when it has none. */
    val label: String,
    /** The feature holding this one, null for the root of a file. */
    val parent: Transformer?
) {

    /** Description of the feature (it may hold HTML), "" when it has none. */
    var description: String = ""

    /** Region of the feature (where and at which size it shows), null when it has none. */
    var projection: Projection? = null

    /**
     * Key of the feature within its file: the ids from the root down to it, so it stays the same
     * each time the file is read (the entries' saved state is kept under it).
     */
    fun getKey(): String = if (parent == null) id else parent.getKey() + "/" + id

    /**
     * Region of a feature (KML Region): its box, x and y its west and north edge, x2 and y2 its
     * east and south edge (degrees), and its level of detail: the feature shows while the box
     * measures from [minLodPixels] to [maxLodPixels] px on the screen (-1: no upper limit), fading
     * in over [minFadeExtent] px above the lower limit and out over [maxFadeExtent] px below the
     * upper one.
     */
    class Projection @JvmOverloads constructor(
        val x: Double,
        val y: Double,
        val x2: Double,
        val y2: Double,
        val minLodPixels: Int = 0,
        val maxLodPixels: Int = -1,
        val minFadeExtent: Int = 0,
        val maxFadeExtent: Int = 0
    ) {

        /** Opacity (0 to 1) of the feature while its box measures [pixels] px on the screen. */
        fun scale(pixels: Int): Float {
            if (pixels < minLodPixels || (maxLodPixels >= 0 && pixels > maxLodPixels)) {
                return 0f
            }
            if (minFadeExtent > 0 && pixels < minLodPixels + minFadeExtent) {
                return (pixels - minLodPixels).toFloat() / minFadeExtent
            }
            if (maxLodPixels >= 0 && maxFadeExtent > 0 && pixels > maxLodPixels - maxFadeExtent) {
                return (maxLodPixels - pixels).toFloat() / maxFadeExtent
            }
            return 1f
        }
    }
}
