package o

import android.graphics.RectF
import app.Logger4

/**
 * MapGraphicItem has functions for managing geography.
 */
abstract class MapGraphicItem {
    private var geometry: Geometry? = null

    /**
     * Returns a RectD that bounds the object in geographic coordinates.
     */
    var geoRect: RectD? = null
        private set

    /**
     * Returns a RectF that bounds the object in screen coordinates.
     */
    var viewRect: RectF? = null
        private set
    var pixelCount: Long = 0L
        private set
    var label: String = ""
    var coordinates: Array<Coordinate>? = null
        set(v) {
            // Only the private editable flag gates this setter; a non-editable item throws instead
            // of changing its shape.
            if (!editable) {
                throw UnsupportedOperationException("Unsupported")
            }
            // Redraw is requested before the new array is stored and the bounds are recomputed
            // from it.
            redraw(true)
            field = v
            pointsVersion++
            updateBounds()
        }

    var points: Array<Location2>? = null
        set(v) {
            if (!editable) {
                throw UnsupportedOperationException("Unsupported")
            }
            redraw(true)
            field = v
            pointsVersion++
            updateBounds()
        }

    /**
     * Points take precedence over coordinates; with neither set the count is 0.
     */
    fun pointCount(): Int {
        if (points != null) {
            return points!!.size
        }
        return if (coordinates == null) 0 else coordinates!!.size
    }

    protected open fun updatePoints(lLocations: List<Location2>) {
        this.points = lLocations.toTypedArray()
    }

    val isBounded: Boolean
        get() = geometry != null && geoRect != null

    /**
     * Points and coordinates feed the same box, so an item holding both is bounded by their union.
     */
    open fun updateBounds() {
        val boundingBox: BoundingBox =
            o.BoundingBox(0)
        if (this.points != null) {
            for (point in this.points!!) {
                boundingBox.add(point.lon, point.lat, false)
            }
        }
        if (this.coordinates != null) {
            for (c in this.coordinates!!) {
                boundingBox.add(c.x, c.y, false)
            }
        }
        applyBox(boundingBox)
    }

    /**
     * A box with area gets its own geometry and a viewport fit. A box with only a valid center
     * becomes a circle of radius 1000 around that center. Anything else clears the bounds. Neither
     * of the last two branches touches viewRect or pixelCount.
     */
    fun applyBox(box: BoundingBox) {
        if (box.hasArea()) {
            this.geometry = box.geometry()
            this.geoRect = box.rect()
            fitViewport(this.geoRect!!)
            return
        }
        if (box.hasCenter() && PointUtils.isValid(box.center())) {
            val circle = GeometryUtils.circle(
                box.center().lon,
                box.center().lat, 1000.0
            ) as Geometry
            this.geometry = circle
            this.geoRect = GeometryUtils.toRectD(circle)
            return
        }
        reset()
    }

    fun applyBoxRect(box: BoundingBox) {
        applyRect(box.rect())
    }

    /**
     * This grows the current geoRect by rect rather than replacing it.
     */
    fun applyRect(rect: RectD) {
        val boundingBox =
            BoundingBox(0)
        val current = this.geoRect
        if (current != null) {
            boundingBox.addRect(current)
        }
        boundingBox.addRect(rect)
        applyBox(boundingBox)
    }

    /**
     * Returns false when there is no map content or when any of the four projected corners was
     * rejected by the box.
     */
    fun fitViewport(rectD: RectD): Boolean {
        if (null == MapItemLayer.mapContent) {
            return false
        }
        val xs =
            doubleArrayOf(rectD.minX, rectD.maxX, rectD.minX, rectD.maxX)
        val ys =
            doubleArrayOf(rectD.minY, rectD.maxY, rectD.maxY, rectD.minY)
        projectInPlace(MapItemLayer.mapContent, xs, ys)
        var invalidPoints = 0
        val screenBox =
            BoundingBox(1)
        for (i in 0..3) {
            if (!screenBox.addPoint(xs[i], ys[i])) {
                invalidPoints++
            }
        }
        // A degenerate projection, such as all corners landing on one spot, falls back to a fixed
        // ±1e6 square so viewRect is never empty.
        if (!screenBox.hasArea()) {
            screenBox.addPoint(-1.0E6, 1.0E6)
            screenBox.addPoint(1.0E6, -1.0E6)
        }
        if (this.label == "E15_N45") {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null, LogFormatter.format(category, null), "create: " + screenBox.toRectF() + ", item: " + this.label
                            + ", geoRect: " + rectD
                )
            }
        }
        this.viewRect = screenBox.toRectF()
        this.pixelCount = screenBox.count().toLong()
        return invalidPoints == 0
    }

    /**
     * Returns 1 when there is no geoRect or the calculation throws. Otherwise it is the span times
     * the scale, truncated, so a span of 2.5 at scale 4 gives 10.
     */
    fun getViewportDim(map: MapContent): Long {
        val viewportFocus: RectD? = this.geoRect
        return try {
            if (viewportFocus == null) {
                return 1L
            }
            val scale = 1.0 / map.getProjection().metersPerPixel()
            (Geodesy.distance(
                viewportFocus.minX, viewportFocus.minY,
                viewportFocus.maxX, viewportFocus.maxY
            ) * scale).toLong()
        } catch (e: Exception) {
            Logger4.e(e, "getViewportDim()")
            1L
        }
    }

    /**
     * An item without geometry covers every query geometry.
     */
    open fun covers(gt: Geometry): Boolean {
        return this.geometry == null || this.geometry!!.intersects(gt)
    }

    abstract fun redraw(changed: Boolean)

    /**
     * The item is drawn anew; [changed] when its points changed too. The same as [redraw].
     */
    open fun invalidate(changed: Boolean) {
        redraw(changed)
    }

    /**
     * Screen positions of the given longitudes ([xs]) and latitudes ([ys]), in place.
     */
    private fun projectInPlace(map: MapContent, xs: DoubleArray, ys: DoubleArray) {
        val projection = map.getProjection()
        for (i in xs.indices) {
            val p = projection.toScreen(Location2(ys[i], xs[i]))
            xs[i] = p.x.toDouble()
            ys[i] = p.y.toDouble()
        }
    }

    /**
     * viewRect and pixelCount keep their last values.
     */
    fun reset() {
        geometry = null
        geoRect = null
    }

    private var editable = true

    // version of the points and coordinates, and the version the bounds were last built for
    private var pointsVersion = 0
    private var boundsVersion = -1

    /** Version of the points: it changes whenever the points or coordinates are set. */
    fun getPointsVersion(): Int = pointsVersion

    /**
     * True when the bounds were built for the points of [version]; records [version] as the one
     * the bounds are built for.
     */
    fun checkBoundsVersion(version: Int): Boolean {
        val same = boundsVersion == version
        boundsVersion = version
        return same
    }

    /** Number of points (or coordinates), as [pointCount]. */
    fun getPointCount(): Int = pointCount()

    /** The item's locations, null when it holds coordinates only. */
    fun getTrackPoints(): Array<Location2>? = points

    /** Name of the item in logs: its label. */
    fun getIdentifier(): String = label

    /** Bounds of the item on the screen (they move with the drawn item). */
    fun getBounds(): RectF? = viewRect

    /**
     * Adds where the item lies to [builder] (a box of the items a view is fitted to): its
     * geographic bounds; an item of points may add each point instead.
     */
    open fun addBounds(builder: BoundingBox) {
        geoRect?.let { builder.addRect(it) }
    }

    /** Bounds of the item from a box of its locations, as [applyBox]. */
    fun setBoundingBox(box: BoundingBox) = applyBox(box)

    /** Bounds of the item on the screen from a box of screen points (a group's items). */
    fun setBounds(box: BoundingBox) {
        this.viewRect = box.toScreenRect()
    }

    /** Adds where the item lies to [box], as [addBounds]. */
    fun collectBounds(box: BoundingBox) = addBounds(box)

    /** The item is one point. */
    val isPoint: Boolean
        get() = pointCount() == 1

    /** The item is a line (more than one point). */
    val isLine: Boolean
        get() = pointCount() > 1
}
