/*
 * Converts between geographic coordinates and screen pixels for a map camera, and keeps its
 * mapping state in step with that camera by acting as its observer. A geographic point is
 * projected, turned into a viewport point by the viewport, then mapped linearly: the point origin
 * lands at the center of a width by height screen and distances are multiplied by cameraScale.
 * geoToMatrixPoint and mapXy then apply the camera matrix on top of that result. The reverse path
 * undoes the matrix with invertPoint, undoes the linear step in pixelToX and pixelToY, and
 * finishes with the viewport and inverseProject. origin, cameraScale, width, height and the matrix
 * are set in update; copyMatrixTo can also overwrite another instance's matrix.
 */
package app

import o.AppContext
import o.CoordinateTransform
import o.Geometry2
import o.Location2
import o.MapCamera
import o.MapViewport
import o.MatrixTransform
import o.ProjTransformer

import android.graphics.Matrix
import java.util.Observable
import java.util.Observer
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class CameraCoordinateTransform(
    private val camera: MapCamera,
    projTransformer: ProjTransformer,
    mapViewport: MapViewport,
) : CoordinateTransform(projTransformer, mapViewport), Observer {
    /**
     * Monitor for transformRange, so the projection pass and the screen pass of one batch run
     * together.
     */
    private val lock = Any()

    // Reused buffer for pixel-to-geo conversions
    private val pixelBuffer = Geometry2.DoublePoint()

    /**
     * Scratch point that holds the projected camera center in update before it goes to the
     * viewport.
     */
    private val tempPoint = Geometry2.DoublePoint()
    /**
     * Second stage after the linear screen mapping, configured from the camera's offset, rotation,
     * bearing, tilt, zoom and size.
     */
    private val matrixTransform = MatrixTransform()
    
    /**
     * Viewport point shown at the screen center; screenX and screenY subtract it, and pixelToX and
     * pixelToY add it back.
     */
    private var origin = Geometry2.DoublePoint()
    /**
     * Screen pixels per viewport unit, computed as the camera resolution divided by baseScale();
     * it stays 1 until update sets it.
     */
    private var cameraScale = 1.0
    /**
     * Screen size in pixels, copied from the camera; half of each dimension is the center used by
     * the linear mapping, and both stay 0 until update copies them.
     */
    private var width: Long = 0
    private var height: Long = 0

    /**
     * Runs update once at construction so the fields it sets can be filled from the camera's
     * current values.
     */
    init {
        update(camera, 67)
    }

    /**
     * Builds the projection transformer from the two projection names through the app's projection
     * factory.
     */
    constructor(camera: MapCamera, fromProj: String, toProj: String, mapViewport: MapViewport) : this(
        camera,
        AppContext.projectionFactory().createTransformer(fromProj, toProj),
        mapViewport
    )

    /**
     * Each flag test is independent, so one notification can refresh any mix of origin, scale and
     * matrix. Any call not from this camera, or without an Int argument, only logs a warning.
     */
    override fun update(observable: Observable?, arg: Any?) {
        if (observable == camera && arg is Int) {
            if (camera.hasFlag(arg, 2)) {
                // The camera center comes as longitude and latitude, so it is projected and then
                // converted into viewport space to become the new origin.
                val center = project(camera.getCenterLon(), camera.getCenterLat())
                tempPoint.x = center.x
                tempPoint.y = center.y
                origin = viewport().unproject(tempPoint.x, tempPoint.y)
            }
            if (camera.hasFlag(arg, 64)) {
                cameraScale = camera.getResolution() / baseScale()
            }
            if (camera.hasFlag(arg, 32)
                || camera.hasFlag(arg, 8)
                || camera.hasFlag(arg, 16)
                || camera.hasFlag(arg, 1)
                || camera.hasFlag(arg, 4)
            ) {
                // The two 1.0f scale arguments are fixed. Width and height are stored at the same
                // moment, so the linear step and the matrix use the same screen size.
                matrixTransform.configure(
                    camera.getOffsetX(), camera.getOffsetY(), 1.0f, 1.0f, camera.getRotation(),
                    camera.getBearing(), camera.getTilt(), camera.getZoom(), camera.getWidth(), camera.getHeight()
                )
                width = camera.getWidth().toLong()
                height = camera.getHeight().toLong()
            }
        } else {
            val logger = LogCategory.default
            // Formats and writes the warning only when the default log category lets WARN through.
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "update($observable, $arg), invalid parameters")
            }
        }
    }

    fun getMatrix(): Matrix {
        return matrixTransform.getMatrix()
    }

    /**
     * Only the matrix state is handed over; target keeps its own origin, scale and size.
     */
    fun copyMatrixTo(target: CameraCoordinateTransform) {
        target.matrixTransform.copyFrom(matrixTransform)
    }

    /**
     * Shares this instance's projection transformer and viewport; the new instance's own state
     * comes from its init update on mapCamera.
     */
    fun withCamera(mapCamera: MapCamera): CameraCoordinateTransform {
        return CameraCoordinateTransform(mapCamera, projTransformer(), viewport())
    }

    fun transformArrays(coordinatesX: DoubleArray, coordinatesY: DoubleArray) {
        transformRange(coordinatesX, coordinatesY, 0, coordinatesX.size)
    }

    /**
     * The arrays are overwritten in place. start is the first index and count is a count, not an end
     * index, so both arrays need at least start + count entries.
     */
    fun transformRange(coordinatesX: DoubleArray, coordinatesY: DoubleArray, start: Int, count: Int) {
        // The whole range is projected before the screen pass, so the screen pass reads projected
        // values back from the same arrays.
        synchronized(lock) {
            projectRange(coordinatesX, coordinatesY, start, count)
            toScreenRange(coordinatesX, coordinatesY, start, count)
        }
    }

    fun geoToScreen(longitude: Double, latitude: Double): Geometry2.FloatPoint {
        // Full forward path: project, then the viewport, then the linear mapping with the current
        // cameraScale, with no matrix applied.
        return pointToScreen(project(longitude, latitude), cameraScale)
    }

    fun geoToScreen(point: Geometry2.DoublePoint): Geometry2.FloatPoint {
        return geoToScreen(point.x, point.y)
    }

    fun geoToScreen(point: Location2): Geometry2.FloatPoint {
        return geoToScreen(point.longitude, point.latitude)
    }

    fun pointToScreen(point: Geometry2.DoublePoint): Geometry2.FloatPoint {
        return pointToScreen(point, cameraScale)
    }

    /**
     * Takes a point already in viewport space and uses the given scale instead of cameraScale.
     */
    fun toScreen(point: Geometry2.DoublePoint, scale: Double): Geometry2.FloatPoint {
        return Geometry2.FloatPoint(screenX(point.x, scale), screenY(point.y, scale))
    }

    /**
     * The matrix is applied after the linear screen mapping, so the result includes offset,
     * rotation and tilt.
     */
    fun geoToMatrixPoint(x: Double, y: Double): Geometry2.FloatPoint {
        return mapPoint(geoToScreen(x, y))
    }

    fun locationAt(x: Double, y: Double): Location2 {
        return toLocation2(pixelToGeoPoint(x, y))
    }

    /** Projected point of [location] (see [project]). */
    fun project(location: Location2): Geometry2.DoublePoint = project(location.longitude, location.latitude)

    /** Screen point of the projected point [point] (see [pointToScreen]). */
    fun transform(point: Geometry2.Point): Geometry2.Point {
        val screen = pointToScreen(Geometry2.DoublePoint(point.x, point.y))
        return Geometry2.Point(screen.x.toDouble(), screen.y.toDouble())
    }

    /** Location (longitude as x, latitude as y) under the screen point [point] (see [pixelToGeoPoint]). */
    fun inverseTransform(point: Geometry2.Point): Geometry2.Point = pixelToGeoPoint(point.x, point.y)

    /** Map point (longitude as x, latitude as y) under the screen point [x], [y], as [matrixToGeo]. */
    fun toMap(x: Float, y: Float): Geometry2.DoublePoint = matrixToGeo(x, y)

    /**
     * Reverses geoToMatrixPoint: the matrix is inverted first, then the result goes back through
     * the linear step and the projection.
     */
    fun matrixToGeo(x: Float, y: Float): Geometry2.DoublePoint {
        val inverted: Geometry2.FloatPoint = invertPoint(Geometry2.FloatPoint(x, y))
        return pixelToGeoPoint(inverted.x.toDouble(), inverted.y.toDouble())
    }

    fun mapPoint(point: Geometry2.FloatPoint): Geometry2.FloatPoint {
        return matrixTransform.mapPoint(point)
    }

    fun invertPoint(point: Geometry2.FloatPoint): Geometry2.FloatPoint {
        return matrixTransform.invertPoint(point)
    }

    /** Screen position of the layer point [x], [y] (its pixels plus the pan offset), as [mapXy]. */
    fun toScreen(x: Float, y: Float): FloatArray = mapXy(x, y)

    fun mapXy(x: Float, y: Float): FloatArray {
        return matrixTransform.mapXy(x, y)
    }

    fun mapPoints(points: FloatArray) {
        matrixTransform.mapPoints(points)
    }

    /**
     * xy holds interleaved x, y pairs; projection writes into a fresh array of the same length,
     * and output needs that many entries.
     */
    fun transformFloats(xy: DoubleArray, output: FloatArray) {
        val projected = DoubleArray(xy.size)
        projectArrays(xy, projected)
        toScreenPairs(projected, output)
    }

    fun toScreenArrays(coordinatesX: DoubleArray, coordinatesY: DoubleArray) {
        toScreenRange(coordinatesX, coordinatesY, 0, coordinatesX.size)
    }

    fun toScreenPairs(projectedXY: DoubleArray, output: FloatArray) {
        // Pairs are counted by halving, so a trailing odd entry is ignored; i shl 1 gives the x
        // index, so pair 3 reads entries 6 and 7.
        val size = projectedXY.size / 2
        for (i in 0 until size) {
            val xIndex = i shl 1
            output[xIndex] = screenX(viewport().projectX(projectedXY[xIndex], projectedXY[xIndex + 1]), cameraScale)
            output[xIndex + 1] = screenY(viewport().projectY(projectedXY[xIndex], projectedXY[xIndex + 1]), cameraScale)
        }
    }

    private fun toScreenRange(
        projX: DoubleArray, projY: DoubleArray, start: Int, count: Int
    ) {
        var index = 0
        while (index < count) {
            val pointIndex = index + start
            // Held in a local because the Y line below still needs the unmodified projX[pointIndex].
            val screenX = screenX(viewport().projectX(projX[pointIndex], projY[pointIndex]), cameraScale).toDouble()
            projY[pointIndex] = screenY(viewport().projectY(projX[pointIndex], projY[pointIndex]), cameraScale).toDouble()
            projX[pointIndex] = screenX
            index++
        }
    }

    private fun pointToScreen(point: Geometry2.DoublePoint, scale: Double): Geometry2.FloatPoint {
        return xyToScreen(point.x, point.y, scale)
    }

    private fun xyToScreen(x: Double, y: Double, scale: Double): Geometry2.FloatPoint {
        return toScreen(viewport().unproject(x, y), scale)
    }

    private fun pixelToGeoInto(x: Double, y: Double, output: Geometry2.DoublePoint) {
        pixelToGeo(x, y, origin, output)
    }

    private fun pixelToGeo(
        x: Double,
        y: Double,
        origin: Geometry2.DoublePoint,
        output: Geometry2.DoublePoint,
    ) {
        viewport().unproject(pixelToX(x, origin), pixelToY(y, origin), output)
    }

    /**
     * The viewport step writes into the reused pixelBuffer, and inverseProject then builds the
     * returned point from it.
     */
    fun pixelToGeoPoint(x: Double, y: Double): Geometry2.DoublePoint {
        pixelToGeoInto(x, y, pixelBuffer)
        return inverseProject(pixelBuffer.x, pixelBuffer.y)
    }

    /**
     * Inverse of screenX: with width 1080, origin.x 100 and cameraScale 2, pixel 560 gives (560 -
     * 540) / 2 + 100 = 110.
     */
    private fun pixelToX(x: Double, origin: Geometry2.DoublePoint): Double {
        return ((x - (width / 2.0)) / cameraScale) + origin.x
    }

    private fun pixelToY(y: Double, origin: Geometry2.DoublePoint): Double {
        return ((y - (height / 2.0)) / cameraScale) + origin.y
    }

    /**
     * Forward mapping: with width 1080, origin.x 100 and scale 2, x = 110 gives 540 + (110 - 100)
     * * 2 = 560; the result is narrowed to Float.
     */
    private fun screenX(x: Double, scale: Double): Float {
        return ((width / 2.0f) + ((x - origin.x) * scale)).toFloat()
    }

    private fun screenY(y: Double, scale: Double): Float {
        return ((height / 2.0f) + ((y - origin.y) * scale)).toFloat()
    }
}
