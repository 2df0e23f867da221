/*
 * Computes the four corner points of a tile image on screen and caches them on the request as a
 * CurveSegment. build picks the arrays, either fresh ones sized from the path detail or the ones
 * the request's curve already holds, and then computeCoordinates fills them. On the first build,
 * the corners go through the secondary transform from pixels to projected points and then to
 * locations. Every build then maps them through the primary transform to floats and adds the
 * offset.
 */
package o

class CurveBuilder(private val request: TileImageRequest, private val primary: ViewportTransform,
                   private val secondary: ViewportTransform, private val x: Double,
                   private val y: Double, private val scale: Float,
                   private val offsetX: Float, private val offsetY: Float) {

    /**
     * Matching projections let the projected result go straight to floats.
     */
    private val sameTransform = primary.targetCrs() == secondary.targetCrs()
    /**
     * Only a request without a curve gets its corners projected and a new CurveSegment stored;
     * later builds reuse the stored projected points and locations.
     */
    private val isNew = request.curve == null
    private lateinit var doubleCoords: DoubleArray
    private lateinit var doubleTangents: DoubleArray
    private lateinit var floatCoords: FloatArray
    private lateinit var floatTangents: FloatArray

    fun build() {
        val detail = PathDetail.BASE
        if (isNew || request.curve?.pathDetail != detail) {
            doubleCoords = DoubleArray(detail.points shl 1)
            doubleTangents = DoubleArray(detail.points shl 1)
            floatCoords = FloatArray(detail.points shl 1)
            // Pixel corners of the tile, in the same clockwise order as the coordinates: top-left,
            // top-right, bottom-right, bottom-left.
            floatTangents = floatArrayOf(0.0f, 0.0f, request.getWidth().toFloat(), 0.0f, request.getWidth().toFloat(), request.getHeight().toFloat(), 0.0f, request.getHeight().toFloat())
        } else {
            doubleCoords = request.curve!!.originals
            doubleTangents = request.curve!!.points
            floatCoords = request.curve!!.bounds
            floatTangents = request.curve!!.samples
        }
        computeCoordinates()
        if (isNew) {
            request.curve = CurveSegment(detail, scale, doubleCoords, doubleTangents, floatCoords, floatTangents)
        }
    }

    private fun computeCoordinates() {
        if (isNew) {
            // Corners in source pixels, scaled from the tile size; for example x = 100, width 256
            // and scale 2 give a right edge at x = 612.
            val coords = doubleArrayOf(x, y, x + request.getWidth() * scale, y, x + request.getWidth() * scale, y + request.getHeight() * scale, x, y + request.getHeight() * scale)
            // map pixels to projected points, then to locations (longitude as x)
            secondary.pixelsToProjected(coords, doubleTangents)
            secondary.inverseInterleaved(doubleTangents, doubleCoords)
        }
        if (sameTransform) {
            // With the same target CRS, the projected points go straight to screen and the
            // locations are skipped.
            primary.toScreenPairs(doubleTangents, floatCoords)
        } else {
            primary.transformFloats(doubleCoords, floatCoords)
        }
        val size = floatCoords.size / 2
        // Each x,y pair is shifted after the transform, so the offset is in the transform's output
        // units.
        for (i in 0 until size) {
            val xIndex = i shl 1
            floatCoords[xIndex] = floatCoords[xIndex] + offsetX
            floatCoords[xIndex + 1] = floatCoords[xIndex + 1] + offsetY
        }
    }
}
