package o

import android.graphics.Matrix
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.Geometry
import org.locationtech.jts.geom.GeometryFactory

/**
 * Where a tile's image lies: its corners in the image's own pixels ([sourcePoints]), on the
 * screen ([screenPoints]) and as locations ([geometry]). Corners go top left, top right, bottom
 * right, bottom left, each as an x, y pair.
 */
class TileQuad(
    private val sourcePoints: FloatArray,
    private val screenPoints: FloatArray,
    private val geometry: Geometry,
    /** Scale the tile is drawn at. */
    val scale: Float,
) {

    fun sourcePoints(): FloatArray = sourcePoints

    fun screenPoints(): FloatArray = screenPoints

    fun geometry(): Geometry = geometry

    /** A quad is usable when all its screen corners are numbers. */
    fun isValid(): Boolean = screenPoints.all { !it.isNaN() && !it.isInfinite() }

    /**
     * Corners of this tile in the image pixels of [other], so this tile's image can be drawn into
     * the other's; `null` when the other tile has no quad.
     */
    fun quadFor(other: ImageRequest2): FloatArray? {
        val otherQuad = other.quad() ?: return null
        val toOther = Matrix()
        if (!toOther.setPolyToPoly(otherQuad.screenPoints, 0, otherQuad.sourcePoints, 0, 4)) {
            return null
        }
        val result = screenPoints.copyOf()
        toOther.mapPoints(result)
        return result
    }

    /* The tile drawer reads a quad under these names. */

    fun getSourcePoints(): FloatArray = sourcePoints

    /** Corners on the screen (same as [screenPoints]). */
    fun getTargetPoints(): FloatArray = screenPoints

    @JvmName("scaleValue")
    fun getScale(): Float = scale

    companion object {

        private val factory = GeometryFactory()

        /** Polygon of the four locations (longitude as x, latitude as y). */
        fun polygon(lons: DoubleArray, lats: DoubleArray): Geometry {
            val ring = Array(5) { i -> Coordinate(lons[i % 4], lats[i % 4]) }
            return factory.createPolygon(ring)
        }
    }
}
