package o

import o.Geometry2.Point
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Coordinate arrays hold x,y pairs side by side, so x sits at even indices and y at odd ones.
 */
class CurveSegment(
    val pathDetail: PathDetail,
    val scale: Float,
    val originals: DoubleArray,
    val points: DoubleArray,
    val bounds: FloatArray,
    val samples: FloatArray
) {
    /**
     * The conversion runs only once, on first access.
     */
    val geometry: Geometry by lazy { originals.toGeometry() }
    val isAligned = bounds[0] < bounds[pathDetail.width] && bounds[1] < bounds[pathDetail.width + 1]

    fun cornerPoint(corner: Corner): Point = Point(xAt(originals, corner), yAt(originals, corner))

    /** Same as [cornerPoint]. */
    fun point(corner: Corner): Point = cornerPoint(corner)

    // Offsets of the points (projected) from the first point of the request's curve, in the pixels of
    // the request's map, divided by the scale.
    fun prepareOldTileOverdraw(request: TileImageRequest): FloatArray? {
        val calibration = request.calibration()
        val transform = calibration?.coordinateTransform()
        val curve = request.curve()
        if (transform == null || curve == null) {
            ("prepareOldTileOverdraw($request)," +
                    " invalid parameters, $transform, $curve").logWarning()
            return null
        }
        val result = FloatArray(points.size)
        val corner = transform.mapPoint(curve.points[0], curve.points[1])
        for (pair in 0 until points.size / 2) {
            val index = pair * 2
            val origin = transform.mapPoint(points[index], points[index + 1])
            // This is float division, so a zero scale gives Infinity or NaN instead of throwing.
            result[index] = (origin.x - corner.x).toFloat() / scale
            result[index + 1] = (origin.y - corner.y).toFloat() / scale
        }
        return result
    }

    /**
     * An empty bounds array gives NaN here.
     */
    fun evenAverage(): Float = bounds.filterIndexed { index, _ -> index % 2 == 0 }.average().toFloat()

    fun oddAverage(): Float = bounds.filterIndexed { index, _ -> index % 2 != 0 }.average().toFloat()

    // Rounds each coordinate away from the center of the bounds.
    fun roundBounds(): FloatArray {
        val xCenter = evenAverage()
        val yCenter = oddAverage()
        val result = FloatArray(bounds.size)
        for (pair in 0 until bounds.size / 2) {
            val index = pair * 2
            // The comparison is strict, so a value equal to the center is rounded up. With center
            // 5, 2.3 becomes 2 and 7.2 becomes 8.
            result[index] = if (bounds[index] < xCenter) floor(bounds[index]) else ceil(bounds[index])
            result[index + 1] = if (bounds[index + 1] < yCenter) floor(bounds[index + 1]) else ceil(bounds[index + 1])
        }
        return result
    }

    /**
     * The multiplication runs before the integer division. With corner.index 2 and width 8 this
     * gives 2*2*8/4 = 8, so x is read from index 8 and y from index 9.
     */
    private fun xAt(coords: DoubleArray, corner: Corner): Double = coords[corner.index * 2 * pathDetail.width / 4]

    private fun yAt(coords: DoubleArray, corner: Corner): Double = coords[corner.index * 2 * pathDetail.width / 4 + 1]

    /** Centre of the segment's screen bounds, x (same as [evenAverage]). */
    fun centerX(): Float = evenAverage()

    /** Centre of the segment's screen bounds, y (same as [oddAverage]). */
    fun centerY(): Float = oddAverage()
}

/** Area enclosed by the x, y pairs of the array (x at even, y at odd indices). */
fun DoubleArray.toGeometry(): Geometry {
    val coords = Array(size / 2 + 1) { i -> val k = (i % (size / 2)) * 2; Coordinate(this[k], this[k + 1]) }
    return CoordinateConverter.DEFAULT.toContainer(coords)
}
