package o
import app.Logger4
import o.Location2 as Location
import o.Location2
import android.graphics.PointF

/**
 * Map task that centers and zooms the map so that the given locations or geometry are visible.
 */
class CalibrationOverlay : CameraMoveTask {

    var lowerLimit: ZoomValue? = null

    private var upperLimit: ZoomValue? = null

    var scale: Float = 1f

    private var points: Array<Location>? = null

    constructor(points: Array<Location>) : super(Location()) {
        this.points = points
    }

    /**
     * Entries that are neither Location nor Location2 are dropped. An empty result is rejected
     * later in setupBase.
     */
    constructor(locations: List<*>, f: (CalibrationOverlay.() -> Unit)? = null) {
        val list = ArrayList<Location>()
        for (item in locations) {
            if (item is Location) {
                list.add(item)
            } else if (item is Location2) {
                list.add(item.toLocation())
            }
        }
        this.points = list.toTypedArray()
        f?.invoke(this)
    }

    constructor(locations: List<*>) : this(locations, null)

    constructor(source: Geometry?, f: (CalibrationOverlay.() -> Unit)? = null) {
        val geometry = source?.toGeometry()
        var polygon =
            if (geometry != null && geometry.type() != 0) {
                // a single point is expanded to an area around it
                when (geometry.type()) {
                    1 -> GeometryUtils.buffer(geometry, 150.0 * 2, true)
                    else -> geometry
                }
            } else {
                Logger4.d("show($source), invalid geometry")
                // Leaves points null, so apply later logs a warning and does nothing.
                return
            }
        val ring = (polygon.coordinates())
        points = Array(ring.size) { i: Int -> Location(ring[i].y, ring[i].x) }
        f?.invoke(this)
    }

    override fun apply(mapContent: MapContent) {
        // center and zoom are set here and must be in place before the base task runs.
        if (!setupBase(mapContent)) {
            Logger4.w("startPrivate($mapContent), unable to set basic parameters")
            return
        }
        super.apply(mapContent)
    }

    private fun setupBase(mapContent: MapContent): Boolean {
        val locations = points
        if (locations == null || locations.isEmpty()) {
            Logger4.w("setupBase($mapContent), invalid locations")
            return false
        }
        // A single location has no extent, so it is replaced by two points 300 m (2 × 150) away to
        // the south-east (135°) and north-west (315°), which gives a box around it to fit.
        val points = if (locations.size != 1) {
            locations
        } else {
            val selectionRadius = 150
            arrayOf(
                GeometryConverter.toLocation(
                    Geodesy.destination(
                        locations[0].lat,
                        locations[0].lon,
                        selectionRadius * 2.0,
                        135.0,
                        true
                    )!!
                ),
                GeometryConverter.toLocation(
                    Geodesy.destination(
                        locations[0].lat,
                        locations[0].lon,
                        selectionRadius * 2.0,
                        315.0,
                        true
                    )!!
                )
            )
        }
        // The box starts one pixel wide and high around the first point, then grows to take in the
        // rest.
        val rect = mapContent.projection.toScreen(points[0].lat, points[0].lon).let {
            RectD(
                it.x.toFloat().toDouble(),
                it.y.toFloat().toDouble(),
                (it.x + 1.0).toFloat().toDouble(),
                (it.y + 1.0).toFloat().toDouble()
            )
        }
        for (i in 1 until points.size) {
            val prc = mapContent.projection.toScreen(points[i].lat, points[i].lon)
            rect.expand(prc.x.toFloat().toDouble().toFloat(), prc.y.toFloat().toDouble().toFloat())
        }
        // An empty box cannot give a scale to fit, so the task is not set up.
        if (rect.isEmpty) {
            Logger4.w("setupBase($mapContent), unable to set valid zoom rectangle")
            return false
        }
        val location = mapContent.projection.toGeo(rect.centerX(), rect.centerY()).let {
            Location(it.y, it.x)
        }
        val zoom = computeTarget(mapContent, rect)
        return if (PointUtils.isValid(location) && zoom.value > 0.0) {
            center = location
            this.zoom = zoom
            true
        } else {
            Logger4.w("setupBase($mapContent), problem with compute of target parameters")
            false
        }
    }

    private fun computeTarget(mapContent: MapContent, rect: RectD): ZoomValue {
        val scale = MapCenterController.scaleFor(mapContent, rect)
        // A fit factor of zero gives no usable target, so the current camera scale is kept.
        if (scale == 0.0) {
            return ZoomValue(mapContent.camera().scale)
        }
        // The user factor multiplies the fitted metres per pixel. For example, a fit of 2 with
        // scale 1.5 gives 3 times the current metres per pixel.
        val updatedScale = this.scale
        val zoom = ZoomValue.fromMetersPerPixel(
            mapContent.zoomLevel,
            mapContent.viewport.mapScale.metersPerPixel * (scale * updatedScale)
        )
        // The computed zoom is raised to upperLimit when below it, then lowered to lowerLimit when
        // above it. When both apply, upperLimit wins.
        val upperLimit = this.upperLimit
        if (upperLimit != null && upperLimit.value > zoom.value) {
            return (upperLimit)
        }
        val lowerBound = this.lowerLimit
        if (lowerBound != null && lowerBound.value < zoom.value) {
            return lowerBound
        }
        return zoom
    }
}

// ---- the helpers' members in the forms this task calls them ----

/** Point of the view (px) that shows the location [lat], [lon]. */
private fun MapContent.Projection.toScreen(lat: Double, lon: Double): PointF = toScreen(Location2(lat, lon))

/** Location shown at the point [x], [y] (px) of the view: x its longitude, y its latitude. */
private fun MapContent.Projection.toGeo(x: Double, y: Double): Geometry.Coord =
    fromScreen(x.toFloat(), y.toFloat()).let { Geometry.Coord(it.lon, it.lat) }

/** Grows the box to take in the point [x], [y]. */
private fun RectD.expand(x: Float, y: Float) = include(x.toDouble(), y.toDouble())

/** The geometry itself (the area to show). */
private fun Geometry.toGeometry(): Geometry = this

/** Kind of the geometry: 0 none (no points), 1 point, 2 line, 3 polygon. */
private fun Geometry.type(): Int = if (coordinates().isEmpty()) 0 else when (geometryType()?.single()) {
    Geometry.Type.POINT -> 1
    Geometry.Type.LINESTRING -> 2
    Geometry.Type.POLYGON -> 3
    else -> 0
}

/** Bounds of [geometry] grown by [meters] on every side (see [JtsGeometryUtils.scale]). */
private fun GeometryUtils.buffer(geometry: Geometry, meters: Double, simplify: Boolean): Geometry =
    JtsGeometryUtils.scale(geometry, meters, simplify)

/** The location as this task keeps it (a [Location2] already). */
private fun Location2.toLocation(): Location = this

/** Point [distance] metres from [lat], [lon] in the course [courseAngle] (see [Geodesy.destinationPoint]). */
private fun Geodesy.destination(lat: Double, lon: Double, distance: Double, courseAngle: Double,
                                onlySphere: Boolean): org.locationtech.jts.geom.Coordinate? =
    destinationPoint(lon, lat, distance, courseAngle, onlySphere)

/** Location of the coordinate (x the longitude, y the latitude). */
private fun GeometryConverter.toLocation(coord: org.locationtech.jts.geom.Coordinate): Location2 = toLocation2(coord)

/** Camera scale of the zoom. */
private val ZoomValue.value: Double
    get() = cameraScale

/** Zoom at which one px of the map is [metersPerPixel] metres at the equator ([level] is the zoom it was measured at). */
private fun ZoomValue.Companion.fromMetersPerPixel(level: Int, metersPerPixel: Double): ZoomValue =
    ZoomValue(cameraScaleOf(BASE_LEVEL) * EQUATOR_METERS_PER_PIXEL / metersPerPixel)

/** Metres of one px of the map at zoom [ZoomValue.BASE_LEVEL] (the world 256 px wide) at the equator. */
private const val EQUATOR_METERS_PER_PIXEL = 2.0 * Math.PI * 6378137.0 / 256.0

/** Zoom of the content. */
private val MapContent.zoomLevel: Int
    get() = zoomLevel()

/** Scale of the content's view: metres of one px of the map at the equator at its zoom. */
private class ViewScale(val metersPerPixel: Double)

private class ViewInfo(val mapScale: ViewScale)

private val MapContent.viewport: ViewInfo
    get() = ViewInfo(ViewScale(EQUATOR_METERS_PER_PIXEL / Math.pow(2.0, (zoomLevel() - ZoomValue.BASE_LEVEL).toDouble())))
