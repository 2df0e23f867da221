package o

import java.util.ArrayList
import app.Logger4

/**
 * Builds one geometry from the points of the selection by its selection type. Each user-facing
 * failure shows a toast and returns null, so callers need no message of their own.
 */
class SelectionGeometryBuilder(
    private val mapSelection: MapSelection
) {

    /**
     * Acquire geometry representing whole selection.
     * @param checkValid check for a valid geometry
     * @return geometry of the selection or `null` if no usable geometry is defined
     */
    fun getSelectionAsGeometry(checkValid: Boolean): Geometry? {
        // check if selecting is enabled
        if (!mapSelection.isEnabled) {
            // A disabled selection gets the same message as an invalid geometry and returns before
            // any point is read.
            UiMessages.Toasts.showMessage(com.dradenia.locus.core.R.string.invalid_shape_geometry_of_item)
            val logger = LogCategory.default
            // The warning is built only when the logger's minimum level admits WARN.
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "getSelectionAsGeometry(), selecting not enabled")
            }
            return null
        }

        // get list of all points
        val points = mapSelection.pointStore.points
        val pointsCount = points.size
        var finalGeometry: Geometry? = null

        // simple POINT case
        if (mapSelection.selectionType == MapSelection.SelectionType.POINT) {
            // An empty POINT selection is rejected here; a single point becomes a plain point
            // geometry instead of a one-element multi-point.
            if (pointsCount <= 0) {
                UiMessages.Toasts.showMessage(com.dradenia.locus.core.R.string.no_point_selected)
                return null
            }

            // more selected points are returned as a multi-point geometry
            finalGeometry = if (pointsCount == 1) {
                GeometryConverter.fromRoutePoint(points[0].location)
            } else {
                val cList = ArrayList<Coordinate>()
                for (i in 0 until pointsCount) {
                    val rp = points[i].location

                    // get altitude value
                    val alt = if (rp.hasAltitude()) rp.altitude else Double.NaN
                    cList.add(Coordinate(rp.latitude, rp.longitude, alt))
                }
                multiPointOf(cList.toTypedArray())
            }
        } else if (mapSelection.selectionType == MapSelection.SelectionType.LINE) {
            // what style we are currently using
            val styleMode = mapSelection.settings.lineStyle.styleSource

            // check that there are enough points for the path
            if (styleMode == LineStyle.Units.PIXELS && pointsCount < 2
                    || styleMode == LineStyle.Units.METRES && pointsCount <= 0) {
                // Pixel-styled paths need at least two points for a line. Metre-styled paths
                // accept a single point, which becomes a point geometry below.
                UiMessages.Toasts.showMessage(com.dradenia.locus.core.R.string.defined_area_is_not_valid)
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "getSelectionAsGeometry(), not enough points for path, count:$pointsCount")
                }
                return null
            }

            val cList = ArrayList<Coordinate>()
            for (i in 0 until pointsCount) {
                val rp = points[i].location

                // get altitude value
                val alt = if (rp.hasAltitude()) rp.altitude else Double.NaN
                cList.add(Coordinate(rp.latitude, rp.longitude, alt))
            }

            // path defined in metres
            if (styleMode == LineStyle.Units.METRES) {
                // Either shape goes through the distance check with lineStyle.distance as the
                // minimum; the maximum-distance check is off.
                val preStripGeometry = if (pointsCount == 1) {
                    // single point only
                    pointOf(cList[0])
                } else {
                    lineStringOf(cList.toTypedArray())
                }
                finalGeometry = JtsGeometryUtils.DistanceChecker.check(
                        geo = preStripGeometry,
                        minDist = mapSelection.settings.lineStyle.distance,
                        checkMaxDistance = false)
            } else {
                // standard geometry without check
                finalGeometry = lineStringOf(cList.toTypedArray())
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                            "getSelectionAsGeometry(), path (pixels): $finalGeometry")
                }
            }
        } else if (mapSelection.selectionType == MapSelection.SelectionType.AREA) {
            // prepare list of points and check if area is valid
            val rpList = ArrayList<RoutePoint>()
            for (point in points) {
                rpList.add(point.location)
            }
            // Fewer than three points cannot enclose an area.
            if (rpList.size < 3) {
                UiMessages.Toasts.showMessage(com.dradenia.locus.core.R.string.defined_area_is_not_valid)
                return null
            }
            finalGeometry = GeometryConverter.fromRoutePoints(rpList)
        }

        // check if geometry is valid and return it
        if (finalGeometry == null) {
            return null
        }
        // Validation runs only when checkValid is set; with false, even an invalid geometry is
        // returned.
        return if (!checkValid || finalGeometry.validate().isValid) {
            finalGeometry
        } else {
            UiMessages.Toasts.showMessage(com.dradenia.locus.core.R.string.invalid_shape_geometry_of_item)
            null
        }
    }
}
