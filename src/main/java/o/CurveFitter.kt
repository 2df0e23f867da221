/*
 * Fits an affine mapping between pixel and map coordinates from calibration points by least
 * squares and wraps it in a MapViewport. Both public create overloads lead to solve, which runs
 * the fit twice: pixel to map for the viewport itself, then map to pixel for the inverse handed to
 * setInverse. The level-based create builds four corner points from CrsHelper bounds and passes
 * them to the list-based create, which turns too few points or any exception into a logged null.
 */
package o
import app.Logger4

object CurveFitter {

    /** Same as [create]. */
    fun fit(points : List<CalibrationPoint>, displayWidth : Long, displayHeight : Long) : MapViewport? =
        create(points, displayWidth, displayHeight)

    fun create(points : List<CalibrationPoint>,
               displayWidth : Long,
               displayHeight : Long) : MapViewport? {
        try {
            // At least three points are needed for the six unknowns; with two or fewer nothing is
            // solved and null is returned.
            if (points.size <= 2) {
                Logger4.d("create($points, $displayWidth, $displayHeight), invalid number of calibration points")
            }
            else {
                return solve(points, displayWidth, displayHeight)
            }
        }
        catch (err : Exception) {
            Logger4.e(err, "create($points, $displayWidth, $displayHeight)")
        }
        return null
    }

    /**
     * Returns null when CrsHelper has no bounds for the level.
     */
    fun create(level : Int) : MapViewport? {
        val b = CrsHelper.boundsOf(level)
        return b?.let {
            val list = ArrayList<CalibrationPoint>()

            // Pixel (0,0) is paired with (minX, minY) and (width, height) with (maxX, maxY); four
            // points pass the size check.
            list += CalibrationPoint(0.0, 0.0, b.minX, b.minY)
            list += CalibrationPoint(b.width.toDouble(), 0.0, b.maxX, b.minY)
            list += CalibrationPoint(0.0, b.height.toDouble(), b.minX, b.maxY)
            list += CalibrationPoint(b.width.toDouble(), b.height.toDouble(), b.maxX, b.maxY)

            create(list, b.width.toLong(), b.height.toLong())
        }
    }

    /**
     * Viewport calibrated for the coordinate system [srid] of a project: the whole web mercator
     * world (EPSG:3857, also known as 900913) at zoom 0; `null` for a system of unknown bounds.
     */
    fun calibrationFor(srid: Int): MapViewport? =
            if (srid == 3857 || srid == 900913) create(0) else null

    private fun solve(points: List<CalibrationPoint>, displayWidth: Long, displayHeight: Long): MapViewport {
        // Rows 0 until points.size hold the mapX equations and rows points.size until twice that
        // hold the mapY equations; with 4 points x is 8 by 6 and f is 8 by 1.
        val x = DenseMatrix(points.size shl 1, 6)
        val f = DenseMatrix(points.size shl 1, 1)
        for (i in points.indices) {
            val cpi = points[i]

            // Unknowns in order: p0 x offset, p1 y offset, p2 pixelX weight for mapX, p3 pixelX
            // weight for mapY, p4 pixelY weight for mapY, p5 weight of the negated pixelY for
            // mapX, so mapX = p0 + p2*pixelX - p5*pixelY and mapY = p1 + p3*pixelX + p4*pixelY.
            x[i, 0] = 1.0
            x[i, 1] = 0.0
            x[i, 2] = cpi.pixelX
            x[i, 3] = 0.0
            x[i, 4] = 0.0
            x[i, 5] = -1.0 * cpi.pixelY

            f[i, 0] = cpi.mapX
            f[points.size + i, 0] = cpi.mapY
        }

        for (i in points.size until (points.size shl 1)) {
            val cpi = points[i - points.size]

            x[i, 0] = 0.0
            x[i, 1] = 1.0
            x[i, 2] = 0.0
            x[i, 3] = cpi.pixelX
            x[i, 4] = cpi.pixelY
            x[i, 5] = 0.0
        }

        // least squares solution (X^T X)^-1 X^T f
        val param = x.transpose2().multiply(x).invert().multiply(x.transpose2().multiply(f))

        // The parameters are passed in the order p0, p1, p3, p2, p5, p4, not in solution order.
        val res = MapViewport(
                param[0, 0],
                param[1, 0],
                param[3, 0],
                param[2, 0],
                param[5, 0],
                param[4, 0],
                displayWidth.toDouble(),
                displayHeight.toDouble())

        // same fit in the opposite direction, map to pixel
        x.fill(0.0)
        f.fill(0.0)
        // Same row layout as the forward fit, with map coordinates as inputs and pixel coordinates
        // as targets.
        for (i in points.indices) {
            val cpi = points[i]

            x[i, 0] = 1.0
            x[i, 1] = 0.0
            x[i, 2] = cpi.mapX
            x[i, 3] = 0.0
            x[i, 4] = 0.0
            x[i, 5] = -1.0 * cpi.mapY

            f[i, 0] = cpi.pixelX
            f[points.size + i, 0] = cpi.pixelY
        }
        for (i in points.size until (points.size shl 1)) {
            val cpi = points[i - points.size]

            x[i, 0] = 0.0
            x[i, 1] = 1.0
            x[i, 2] = 0.0
            x[i, 3] = cpi.mapX
            x[i, 4] = cpi.mapY
            x[i, 5] = 0.0
        }
        val inverseParam = x.transpose2().multiply(x).invert().multiply(x.transpose2().multiply(f))
        // Uses the same parameter order as the forward viewport.
        res.setInverse(
                inverseParam[0, 0],
                inverseParam[1, 0],
                inverseParam[3, 0],
                inverseParam[2, 0],
                inverseParam[5, 0],
                inverseParam[4, 0])

        return res
    }
}
