package o

import android.graphics.PointF
import com.dradenia.locus.core.R
import java.util.concurrent.TimeUnit
import app.Logger4
import org.locationtech.jts.io.WKTReader

class Measurement internal constructor(private val measureState: MapContent) {

    enum class CenteringMode {
        NO_ACTION,
        DISABLE_CENTERING,
        START_CENTERING
    }

    /**
     * Distance for which screen moved in last call.
     */
    var lastMoveDistance: Int = 0
        private set

    /**
     * If a zoom task is pending.
     */
    var zoomPending: Boolean = false
        private set

    /**
     * No move or zoom is in progress: the last move was drawn and no zoom is pending (the map's
     * labels wait for it). Written for the build: its callers name it.
     */
    fun isReady(): Boolean = lastMoveDistance == 0 && !zoomPending

    /**
     * Zoom value for the current camera scale.
     */
    var zoomValue: ZoomValue = ZoomValue(1.0)
        private set

    /**
     * Calculator to take care about extent calculation.
     */
    val extentCalculator: ExtentCalculator = ExtentCalculator(measureState)

    /**
     * Current extent provided by the extent calculator.
     */
    val extent: Float
        get() = extentCalculator.averageScale()

    /**
     * Try to center map on current location, if valid location is available.
     * @return `true` if operation was successful.
     */
    fun centerOnCurrentLocation(): Boolean {
        // is GPS activate preference set?
        if (ResourceUtils.getBoolean(R.bool.param_map_center_activate_gps)) {
            // start GPS
            GpsSourceManager.instance.setSourceGnss()
        }

        // get current location
        val loc = LocationTracker.instance.locationOrNull()

        // check location
        return if (loc == null) {
            // Without a valid location the map stays put and false is returned.
            ToastHelper.show(ResourceUtils.getString(R.string.unable_to_obtain_valid_location))
            false
        } else {
            // show toast about location age, but only if GPS is not enabled now
            if (System.currentTimeMillis() - loc.time > TimeUnit.MINUTES.toMillis(120) && !GpsSourceManager.instance.isEnabled()) {
                ToastHelper.show(ResourceUtils.getString(R.string.location_too_old))
            }
            val at = CameraAnimator(loc)
            at.setDuration(CameraAnimator.Duration.LONG)
            // Centering starts only after the animation has reached the location.
            at.onFinished = { MapTaskState.centering.setEnabled(true) }
            measureState.runTask(at)

            true
        }
    }

    /**
     * Move map view to given location and refresh the map.
     * @param location     location to move on
     * @param centerMode specify if current mode should stop or continue.
     */
    @JvmOverloads
    fun moveTo(location: Location2, centerMode: CenteringMode = CenteringMode.DISABLE_CENTERING) {
        // A plain move passes true for both the draw flag and the refresh.
        moveToInternal(location, true, centerMode, true)
    }

    /**
     * Move map view to given location.
     * @param loc            location to move on
     * @param animate        passed on as the draw flag of the move
     * @param centerMode   centering mode to report if the map moved
     * @param highlightMan `true` to refresh the map after the move
     */
    fun moveToInternal(loc: Location2, animate: Boolean,
                       centerMode: CenteringMode, highlightMan: Boolean) {
        // get start and end position in screen
        val start = measureState.projection
                .toScreen(measureState.getCenter())
        val end = measureState.projection.toScreen(loc)

        // do map move
        moveBy(end.x - start.x, end.y - start.y, animate, centerMode)

        // notify
        if (highlightMan) {
            // A redraw happens only on request. moveBy itself only notifies.
            measureState.redraw()
        }
    }

    /**
     * Move the map view.
     * @param dx            signed delta of x coordinates.
     * @param dy            signed delta of y coordinates.
     * @param draw          determine if the screen should be redrawn after
     * camera update.
     * @param disableCentering centering mode to report if the map moved.
     */
    private fun moveBy(dx: Float, dy: Float, draw: Boolean, disableCentering: CenteringMode) {
        // get start position in screen
        val start = measureState.projection
                .toScreen(measureState.getCenter())

        // calculate required end position
        val end = PointF(start.x, start.y)
        end.x += dx
        end.y += dy

        // transform this position to new map center
        val newCenter = measureState.projection.fromScreen(end.x, end.y)
        val movedEnd = measureState.projection.toScreen(newCenter)

        // the real delta (the map's overlays are drawn from its center, none is moved)
        val deltaX = movedEnd.x - start.x
        val deltaY = movedEnd.y - start.y

        // increase move distance value if requested
        lastMoveDistance = (if (draw) 0 else (Math.abs(deltaX) + Math.abs(deltaY)).toInt())

        // set new position to camera and notify about move
        measureState.getCenterController().setCenter(newCenter, true,
                if (deltaX == 0f && deltaY == 0f) CenteringMode.NO_ACTION else disableCentering, draw)
    }

    /**
     * Allows scrolling the map view per delta value.
     *
     * @param dx        Delta value along x axis.
     * @param dy        Delta value along y axis.
     * @param redraw    Perform redraw.
     */
    fun scrollBy(dx: Float, dy: Float, redraw: Boolean) {
        // Centering stays as it is: started while enabled, disabled while not.
        scrollBy(dx, dy, redraw, !MapTaskState.centering.isEnabled())
    }

    /**
     * Allows scrolling the map view per delta value.

     * @param dx        Delta value along x axis.
     * @param dy        Delta value along y axis.
     * @param redraw    Perform redraw.
     * @param centering `true` to disable centering, `false` to start it.
     */
    fun scrollBy(dx: Float, dy: Float, redraw: Boolean, centering: Boolean) {
        // true maps to DISABLE_CENTERING and false to START_CENTERING.
        moveBy(dx, dy, redraw, if (centering) CenteringMode.DISABLE_CENTERING else CenteringMode.START_CENTERING)
    }

    /**
     * Animate move of the map to the given location.
     *
     * @param location      new centering location
     * @param centerMode    centering mode for the animation
     */
    fun animateTo(location: Location2, centerMode: CenteringMode) {
        val task = CameraAnimator(location) {
            it.mode = centerMode
            it.setDuration(CameraAnimator.Duration.MEDIUM)
        }
        // run given task
        measureState.runTask(task)
    }

    /**
     * Animate move of the map to the given location with centering disabled.
     *
     * @param location      new centering location
     */
    fun animateTo(location: Location2) {
        animateTo(location, CenteringMode.DISABLE_CENTERING)
    }

    /**
     * Zoom in by factor 2.
     */
    fun zoomIn() {
        // Clearing the flag keeps finishZoom from reapplying the scale after an animated button
        // zoom.
        zoomPending = false
        applyZoom(2.0, true, true)
    }

    /**
     * Zoom out by factor 2.
     */
    fun zoomOut() {
        zoomPending = false
        applyZoom(0.5, true, true)
    }

    /**
     * Zoom map view preserving pivot at selected position.
     *
     * @param targetScale   New scale.
     * @param baseLevel     `true` to mark the zoom as pending.
     * @param screenX       Screen's x coordinate for base position.
     * @param screenY       Screen's y coordinate for base position.
     */
    @JvmOverloads
    fun zoomTo(targetScale: Double, baseLevel: Boolean = false, screenX: Float = -1.0f, screenY: Float = -1.0f) {
        // calculate real geo position before swap
        var mapBasePos: Location2? = null
        // -1 in both coordinates means no pivot, so a pivot at exactly (-1, -1) cannot be
        // requested. The map point under the pivot is captured before scaling so it can be pinned
        // afterwards.
        if (screenX != -1.0f && screenY != -1.0f) {
            mapBasePos = measureState.projection.fromScreen(screenX, screenY)
        }

        // mark that zoom is pending, then do real zoom task according to his
        // factor
        if (baseLevel) {
            zoomPending = true
        }

        // apply scale to camera
        applyZoom(targetScale, false)

        // does we have position requiring move
        if (mapBasePos != null) {
            // calculate difference between original start position and current one
            val screenPos = measureState.projection.toScreen(mapBasePos)
            // After scaling, the captured map point lands at screenPos. Scrolling by its offset
            // from the pivot puts it back under the pivot.
            this.scrollBy(screenPos.x - screenX, screenPos.y - screenY, true)
            measureState.redraw()
        }
    }

    /**
     * Apply the scale on the camera.
     *
     * @param scale         Scale to be set.
     */
    fun applyScale(scale: Double) {
        // apply new scale to the camera and refresh zoom tool
        measureState.getCenterController().setZoom(scale)
        // The scale is read back from the map, so zoomValue matches what the map holds (its
        // whole zoom level) rather than the argument.
        zoomValue = ZoomValue(measureState.scale().resolution())
    }

    /**
     * Perform zoom action.
     * @param targetScale   New scale.
     * @param baseLevel     `true` if the scale can be interpreted according to current
     * layer parameters.
     * @param anim          `true` if we should perform animated zoom.
     */
    private fun applyZoom(targetScale: Double, baseLevel: Boolean, anim: Boolean = false) {
        val scaled = scaledValue(targetScale, baseLevel)
        val scale = scaled.takeUnless { it.isNaN() } ?: return
        // Animated zoom hands the target scale to a CameraAnimator. Non-animated zoom sets it on
        // the camera at once.
        if (anim) {
            val cameraPos = measureState.getCenter()
            val target = ZoomValue(scale)
            val task = CameraAnimator(cameraPos, target)
            task.setDuration(CameraAnimator.Duration.SHORT)
            measureState.runTask(task)
        } else {
            applyScale(scale)
        }
    }

    /**
     * Calculate the scale according to current context.
     *
     * @param targetScale   New scale.
     * @param baseLevel     `true` if the scale can be interpreted according to current
     * layer parameters.
     * @return              New scale value according to the context.
     */
    private fun scaledValue(targetScale: Double, baseLevel: Boolean): Double =
        if (targetScale <= 0.0) {
            // A zero or negative target yields NaN, which applyZoom takes as a signal to return
            // without changing anything.
            Double.NaN
        } else {
            when {
                baseLevel -> measureState.currentMap()?.scaleFor(targetScale)
                else -> null
            } ?: (targetScale * measureState.scale().resolution())
        }

    /**
     * Finish zoom layers by set actual scale to layers.
     */
    fun finishZoom() {
        // if there's no zoom in process we're done
        if (!zoomPending)
            // Only a zoomTo call with baseLevel true sets the pending flag. Without it this method
            // does nothing.
            return
        // flag that panel is not in zoom mode
        zoomPending = false

        // apply current scale
        applyScale(measureState.scale().resolution())

        measureState.currentMap()?.also { main ->
            // check whether fraction of the scale is near 1. If so, set smooth
            // zoom
            main.scale().rem(1.0).also {
                // rem(1.0) lies in [0, 1), so in practice this fires for fractions from 0.95 up to
                // 1. zoomTo then multiplies the camera scale by 1/fraction. zoomPending is already
                // cleared, and this call leaves it false.
                if (0.95 <= it && it <= 1.05) {
                    zoomTo(1 / it)
                }
            }
        }

        // notify layers about zoom finish
        measureState.forEachLayer {
            it.refresh()
        }
    }

    /**
     * Set current minScale and maxScale range to match values from both specified map layers.
     *
     * @param rlFrom      Layer to use.
     * @param rlTo        Layer to use.
     */
    fun scaleBetween(rlFrom: MapLayer, rlTo: MapLayer?) {
        val fromMin = ZoomValue(rlFrom.minScale())
        val fromMax = ZoomValue(rlFrom.maxScale())
        val toMin = when (rlTo) {
            null -> fromMin
            else -> ZoomValue(rlTo.minScale())
        }

        clampScale(
            toMin.cameraScale * MapCamera.lowestScale(),
            fromMax.cameraScale * MapCamera.maxScale()
        )
    }

    /**
     * Set the minimum/maximum scale values for allowed range. Apply the new scale
     * immediately according to the provided boundaries.
     *
     * @param minScale      New minimum scale.
     * @param maxScale      New maximum scale.
     */
    private fun clampScale(minScale: Double, maxScale: Double) {
        // Bounds are set before the check, so the current scale is then pulled into the new range.
        measureState.camera().setMinScale(minScale)
        measureState.camera().setMaxScale(maxScale)
        if (measureState.scale().resolution() < minScale) {
            applyScale(minScale)
        } else if (measureState.scale().resolution() > maxScale) {
            applyScale(maxScale)
        }
    }

    /**
     * Set center and ownZoomLevel according to given data.
     *
     * @param rect          rectangle to show.
     * @param prctBuffer    request to calculate rectangle with buffer.
     * @param drawLabels    `true` to disable centering when moving.
     */
    @JvmOverloads
    fun fitRect(rect: RectD, prctBuffer: Float = 0f, drawLabels: Boolean = true) {
        // validate rectangle
        if (rect.isEmpty || prctBuffer < 0) {
            Logger4.w("setCenterAndOptimalZoomGeo($rect, $prctBuffer), invalid parameters")
            return
        }

        if (prctBuffer == 0f) {
            val xs = doubleArrayOf(rect.minX, rect.maxX)
            val ys = doubleArrayOf(rect.minY, rect.maxY)
            // toMapUnits turns the longitudes and latitudes into px of the map in place. The
            // result is written back into the caller's rectangle, which is mutated.
            measureState.projection.toMapUnits(xs, ys)
            rect.left = xs[0]
            rect.top = ys[1]
            rect.right = xs[1]
            rect.bottom = ys[0]
            showRect(rect, drawLabels)
        } else {
            // calculate buffer for requested rectangle
            val max = Math.max(rect.width(), rect.height())

            // calculate buffered geometry
            val bufDist = max * prctBuffer / 100.0
            val rectGeom = WKTReader().read(GeometryUtils.toGeometry(rect).toWkt())

            // use buffered Geometry to set new center
            showGeometry(WktReader().read(JtsGeometryUtils.bufferByAngle(rectGeom, bufDist, true).toText()), drawLabels)
        }
    }

    /**
     * Show location on screen and try to zoom position to see also area around.
     *
     * @param geom          identifier whose geometry should be shown on screen.
     * @param drawLabels    `true` to disable centering when moving.
     */
    @JvmOverloads
    fun showGeometry(geom: Geometry, drawLabels: Boolean = true) {
        // a geometry without coordinates is not a valid geometry to show
        val inner = geom
                .takeUnless { it.coordinates.isEmpty() }
                ?: run {
                    Logger4.d("show($geom), invalid geometry")
                    return
                }

        // according to shape type
        val coords = when (inner) {
            is LineStringGeometry -> {
                // Only lines are simplified, with tolerance 300.0, before their coordinates are
                // converted to locations.
                GeometryTools.simplify(inner, 300.0, true)
            }
            else -> inner
        }.coordinates.map {
            Location2(it.y, it.x)
        }

        // perform zooming
        showTracks(coords, drawLabels)
    }

    /**
     * Try to zoom map at a single track locations and zoom to see whole track.
     *
     * @param pl             track to be shown
     * @param drawLabels    `true` to disable centering when moving.
     */
    fun showTracks(pl: List<*>, drawLabels: Boolean) {
        // get points from object
        val nativePl = ArrayList<Location2>()
        // Elements other than Location2 and ProfileRecord are skipped. If nothing is left,
        // showLocations logs and returns.
        for (`object` in pl) {
            if (`object` is Location2) {
                nativePl.add(`object`)
            } else if (`object` is ProfileRecord) {
                nativePl.add(`object`.point)
            }
        }

        // perform zooming
        showLocations(nativePl.toTypedArray(), drawLabels)
    }

    /**
     * Try to zoom map at a single track locations and zoom to see whole track.
     * Method uses given locations and set center and zoom level.
     *
     * @param pl             track to be shown
     * @param animateArrange passed on to [showRect]
     */
    fun showLocations(pl: Array<Location2>, animateArrange: Boolean) {
        var points = pl
        if (points.isEmpty()) {
            Logger4.d("show(" + points.contentToString() + "), invalid locations")
            return
        }
        // patch special case when location list contains only one point
        if (points.size == 1) {
            // A single point would give a degenerate rectangle. Two points at distance 300.0 in
            // opposite directions (bearings 135 and 315) give it an area around the point.
            val cPos = GeometryConverter.toLocation2(Geodesy.destinationPoint(
                    points[0].lon, points[0].lat,
                    300.0, 135.0, true)!!)
            val cPos1 = GeometryConverter.toLocation2(Geodesy.destinationPoint(
                    points[0].lon, points[0].lat,
                    300.0, 315.0, true)!!)
            points = arrayOf(cPos, cPos1)
        }

        // prepare start rectangle
        val mBasePosStart = measureState.projection.project(points[0])
        // The start rectangle is 1 unit wide and high, so it is never empty even if every point
        // projects to the same spot.
        val geoStart = RectD(
                mBasePosStart.x.toDouble(), mBasePosStart.y.toDouble(),
                mBasePosStart.x + 1.0, 1.0 + mBasePosStart.y)

        // iterate plus update current state
        for (i in 1 until points.size) {
            val x = measureState.projection.project(points[i])
            geoStart.include(x.x.toDouble(), x.y.toDouble())
        }

        // update given geometry
        showRect(geoStart, animateArrange)
    }

    /**
     * Set center and ownZoomLevel according to given position.
     *
     * @param rect   rectangle to show.
     * @param drawLabels `true` to disable centering when moving.
     */
    private fun showRect(rect: RectD, drawLabels: Boolean) {
        // validate given rectangle
        if (rect.isEmpty) {
            Logger4.d("show($rect), invalid rectangle")
            return
        }

        // set center to the supplied rectangle
        val geoBasePos = measureState.projection.unproject(rect.centerX(), rect.centerY())
        // Centering comes first because zoomToRect scales without a pivot, that is, about the
        // camera centre.
        moveTo(geoBasePos,
                if (drawLabels) CenteringMode.DISABLE_CENTERING else CenteringMode.NO_ACTION)

        // calculate maximal supported zoom level according to given rectangle
        zoomToRect(rect)
        // Listeners are notified once, after both the move and the zoom.
        measureState.notifyChanged()
    }

    /**
     * Set zoom on the map so that the rectangle fits the screen.
     *
     * @param rect      Fit rectangle.
     */
    private fun zoomToRect(rect: RectD) {
        // calculate zoom level for the rectangle
        val zoomLevel = calculateZoom(measureState, rect)
        // 0.0 is the empty-rectangle result of calculateZoom and is taken as "do not zoom".
        if (zoomLevel == 0.0) return

        // on success set such selected zoom
        measureState.measurement.zoomTo(zoomLevel)
    }

    /**
     * Method sets zoom level according to given integer.
     *
     * @param zoomLevel     zoom level to set and zoom to it.
     */
    @JvmOverloads
    fun zoomToLevel(zoomLevel: Int, factor: Double = 1.0) {
        // calculate scale value according to supplied level
        val scale = MapController.instance.calibration(zoomLevel).resolution
        // apply scale value to the camera
        applyScale(scale * factor)
    }

    companion object {

        @JvmField
        val MAX_SAMPLES = 8

        /**
         * Calculate required zoom for displaying a given rectangle.
         *
         * @param mapState      Current map state.
         * @param rect          Rectangle in projected coordinates.
         * @return              Resulting zoom factor, 0.0 if the rectangle is empty.
         */
        fun calculateZoom(mapState: MapContent, rect: RectD): Double {
            // validate given rectangle
            if (rect.isEmpty) {
                Logger4.w("setZoomForRect($rect), incorrect rectangle!")
                return 0.0
            }

            // calculate width and height from base position
            val xs = doubleArrayOf(rect.minX, rect.maxX)
            val ys = doubleArrayOf(rect.minY, rect.maxY)
            mapState.projection.toScreen(xs, ys)
            val width = Math.abs(xs[1] - xs[0])
            val height = Math.abs(ys[0] - ys[1])

            // the build's map view keeps no metrics of its controls nor a camera padding: the
            // whole view is used
            val padX = 0
            val padY = 0

            // finally calculate highest possible zoom level factors according to
            // width and height of camera
            val xf = (mapState.viewWidth - padX) / width
            val yf = (mapState.viewHeight - padY) / height

            // return maximum level for zoom
            return Math.min(xf, yf).toDouble()
        }
    }
}
