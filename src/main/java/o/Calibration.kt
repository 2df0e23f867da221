/*
 * Holds one map calibration: tile size, pixel extent, a Proj.4 string and control points that tie
 * pixel positions to longitude and latitude, read from and written to a versioned stream. Once
 * fields and points are set, confirmLoad must run. It adds corners when only two points exist,
 * fits a MapViewport from the points and builds a CoordinateTransform. If bestIndex is -1, it also
 * picks the default map type index whose projected area best matches this map. Viewport and
 * transform are lateinit, so members that read them need a successful confirmLoad first, and
 * isReady checks this together with the tile sizes.
 */
package o

import kotlin.math.abs
import app.Logger4

/** The map descriptors of the code are its calibrations. */
typealias MapDescriptor = Calibration

class Calibration : SerializableBase(), kotlin.Comparable<o.Calibration> {
    var checkBounds: Boolean = true
    lateinit var transform: o.CoordinateTransform
    lateinit var viewport: o.MapViewport
        private set
    var name: kotlin.String = ""
    /**
     * -1 means no index chosen yet; confirmLoad searches for one only in that case, and scaled
     * copies pass the chosen value on so the search is skipped.
     */
    var bestIndex: kotlin.Int = -1
    var proj4: kotlin.String = ""
    var usesProjection: kotlin.Boolean = false
    var xMax: kotlin.Long = 0L
    var yMax: kotlin.Long = 0L
    /**
     * Filled by readObject or addPoint; confirmLoad may append two synthesized corners, so its
     * size can grow from 2 to 4.
     */
    private val points: kotlin.collections.MutableList<o.CalibrationPoint> = java.util.ArrayList()
    var scale: kotlin.Float = 1.0f
        private set
    private var xStep: kotlin.Float = 0.0f
    private var yStep: kotlin.Float = 0.0f
    /**
     * Zero means not yet computed; the xCount and yCount getters fill these lazily.
     */
    private var xCountCache: kotlin.Int = 0
    private var yCountCache: kotlin.Int = 0

    /**
     * Version 0 data has no trailing usesProjection flag, and readObject leaves it false in that
     * case.
     */
    protected override fun getVersion(): Int = 1


    protected override fun readObject(version: kotlin.Int, reader: o.ObjectReader) {
        this.name = reader.readString()
        // This slot is read and discarded; writeObject writes an empty string in the same place so
        // the layout stays aligned.
        reader.readString()
        this.xStep = reader.readFloat()
        this.yStep = reader.readFloat()
        // Stored as floats and truncated here, so 1000.7 becomes 1000.
        this.xMax = reader.readFloat().toLong()
        this.yMax = reader.readFloat().toLong()
        this.bestIndex = reader.readInt()
        this.proj4 = reader.readString()
        val pointsCount: kotlin.Int = reader.readInt()
        var index: kotlin.Int = 0
        while (index < pointsCount) {
            val x: kotlin.Double = reader.readDouble()
            val y: kotlin.Double = reader.readDouble()
            val lat: kotlin.Double = reader.readDouble()
            val lon: kotlin.Double = reader.readDouble()
            // The stream holds lat before lon, but the constructor takes lon before lat, hence the
            // swapped order.
            this.addPoint(o.CalibrationPoint(x, y, lon, lat))
            ++index
        }
        reader.readString()
        reader.readString()
        if (version > 0) {
            this.usesProjection = reader.readBoolean()
        }
        // The result is ignored, so a calibration that fails here is still returned, with isReady
        // false.
        this.confirmLoad()
    }

    protected override fun writeObject(writer: o.ObjectWriter) {
        writer.writeString(this.name)
        writer.writeString("")
        writer.writeFloat(this.xStep)
        writer.writeFloat(this.yStep)
        writer.writeFloat(this.xMax.toFloat())
        writer.writeFloat(this.yMax.toFloat())
        writer.writeInt(this.bestIndex)
        writer.writeString(this.proj4)
        writer.writeInt(this.points.size)
        var index: kotlin.Int = 0
        val n: kotlin.Int = this.points.size
        while (index < n) {
            val point: o.CalibrationPoint = this.points[index]
            writer.writeDouble(point.x)
            writer.writeDouble(point.y)
            // Written lat then lon to match the order readObject expects.
            writer.writeDouble(point.lat)
            writer.writeDouble(point.lon)
            ++index
        }
        writer.writeString("")
        writer.writeString("")
        // Always written, since getVersion reports 1 and readObject reads it for any version above
        // 0.
        writer.writeBoolean(this.usesProjection)
    }

    var xStepValue: kotlin.Float
        get() {
            return this.xStep
        }
        set(value) {
            this.xStep = value
        }

    var yStepValue: kotlin.Float
        get() {
            return this.yStep
        }
        set(value) {
            this.yStep = value
        }

    var xCount: kotlin.Int
        get() {
            if (this.xCountCache == 0) {
                // Rounds up: xMax 1000 with xStep 256 gives 3.9, truncated to 3, and the nonzero
                // remainder 232 raises it to 4. Once cached, the value is kept even if xMax or
                // xStep change later.
                this.xCountCache = (this.xMax.toFloat() / this.xStep).toInt()
                if (this.xMax.toFloat() % this.xStep != 0.0f) {
                    ++this.xCountCache
                }
            }
            return this.xCountCache
        }
        set(value) {
            // Non-positive values are ignored, so the cache can't be reset to zero through this
            // setter.
            if (value > 0) {
                this.xCountCache = value
            }
        }

    var yCount: kotlin.Int
        get() {
            if (this.yCountCache == 0) {
                // Same ceiling as xCount, from yMax and yStep.
                this.yCountCache = (this.yMax.toFloat() / this.yStep).toInt()
                if (this.yMax.toFloat() % this.yStep != 0.0f) {
                    ++this.yCountCache
                }
            }
            return this.yCountCache
        }
        set(value) {
            if (value > 0) {
                this.yCountCache = value
            }
        }
    fun hasProj4(): kotlin.Boolean {
        return !android.text.TextUtils.isEmpty(this.proj4)
    }

    val factor: kotlin.Double
        get() {
            return this.transform.factor()
        }
    val resolution: kotlin.Double
        get() {
            // Dividing by scale makes a half-scale copy (scale 0.5) report twice the base factor.
            return this.factor / this.scale
        }

    fun isSameResolution(calibration: o.Calibration?): kotlin.Boolean {
        if (calibration != null) {
            // The tolerance is 0.1% of this calibration's resolution: 10.0 against 10.005 differs
            // by 0.005, under 0.01, so it matches. Null always gives false.
            if (kotlin.math.abs(this.resolution - calibration.resolution) < this.resolution / 1000.0) {
                return true
            }
        }
        return false
    }

    fun addPoint(calibration: o.CalibrationPoint) {
        this.points.add(calibration)
    }

    fun isReady(): kotlin.Boolean {
        // Zero and Float.MAX_VALUE both count as an unset tile size; the lateinit checks need a
        // successful confirmLoad.
        return this.xMax > 0 && this.yMax > 0 && this.xStep != 0.0f && this.yStep != 0.0f && this.xStep != kotlin.Float.MAX_VALUE && this.yStep != kotlin.Float.MAX_VALUE && this.hasProj4() && this::viewport.isInitialized && this::transform.isInitialized
    }

    fun isInBounds(x: kotlin.Int, y: kotlin.Int): kotlin.Boolean {
        // With checkBounds off every tile is accepted; otherwise x must lie in 0 until xCount and
        // y in 0 until yCount.
        return !this.checkBounds || (x < 0 || y < 0 || x >= this.xCount || y >= this.yCount) == false
    }

    /**
     * Returns only -1 or 0. 0 needs both calibrations ready, equal proj4 strings, and (this factor
     * minus other factor) divided by this factor at most 0.01. For example, 100 and 99.5 give
     * 0.005, so the result is 0.
     */
    override fun compareTo(calibration: o.Calibration): kotlin.Int {
        if (this.isReady() && calibration.isReady()) {
            if (this.proj4 != calibration.proj4) {
                return -1
            }
            val factor1: kotlin.Double = this.factor
            return if (((factor1 - calibration.factor) / factor1).toDouble() > 0.01) -1 else 0
        }
        return -1
    }

    fun confirmLoad(): kotlin.Boolean {
        if (this.xMax == 0L || this.yMax == 0L) {
            Logger4.d("confirmLoad(), incorrect xMax/yMax values: " + this.xMax + ", " + this.yMax)
            return false
        } else {
            var xX: kotlin.Double
            var xY: kotlin.Double
            var yX: kotlin.Double
            var yY: kotlin.Double
            // With only two points, add the two remaining corners from their crossed coordinates
            if (this.points.size == 2) {
                xX = this.points[0].x
                xY = this.points[0].y
                yX = this.points[0].lat
                yY = this.points[0].lon
                val point: o.CalibrationPoint = this.points[1]
                val ensureX: kotlin.Double = point.x
                val ensureY: kotlin.Double = point.y
                val ensureLon: kotlin.Double = point.lon
                val ensureLat: kotlin.Double = point.lat
                // With points (0,0, lat 50, lon 10) and (100,200, lat 49, lon 11), this adds
                // (100,0, lon 11, lat 50) and then (0,200, lon 10, lat 49). This treats x as
                // following longitude and y as following latitude.
                this.addPoint(o.CalibrationPoint(ensureX, xY, ensureLon, yX))
                this.addPoint(o.CalibrationPoint(xX, ensureY, yY, ensureLat))
            }
            if (this.points.size < 3) {
                Logger4.d("confirmLoad(), insufficient number of calibration points")
                return false
            } else if (!this::viewport.isInitialized && !this.loadViewport()) {
                Logger4.d("confirmLoad(), viewport not initialized")
                return false
            } else if (!this.hasProj4()) {
                Logger4.d("confirmLoad(), Proj.4 not defined")
                return false
            } else {
                // Built only after viewport and proj4 are known, since the transform is made from
                // this calibration.
                this.transform = o.CoordinateTransform(this)
                if (this.bestIndex == -1) {
                    xX = this.viewport.point(1).x
                    xY = this.viewport.point(1).y
                    // Viewport points 1, 5 and 4 are turned into locations once, then projected
                    // into each candidate calibration below.
                    val source1 = this.transform.toGeo(xX, xY)
                    val location1: o.Location2 = o.LocationUtils.toLocation(source1)
                    val source2 = this.transform.toGeo(this.viewport.point(5).x, this.viewport.point(5).y)
                    val location2: o.Location2 = o.LocationUtils.toLocation(source2)
                    val source3 = this.transform.toGeo(this.viewport.point(4).x, this.viewport.point(4).y)
                    val location3: o.Location2 = o.LocationUtils.toLocation(source3)
                    val xMax: kotlin.Long = this.xMax
                    val yMax: kotlin.Long = this.yMax
                    var lastIndex: kotlin.Int = -1
                    var lastDifference: kotlin.Long = kotlin.Long.MAX_VALUE
                    var index: kotlin.Int = o.MapTypes.DEFAULT.minIndex()
                    val max: kotlin.Int = o.MapTypes.DEFAULT.maxIndex()
                    // Walk the indices while the projected area keeps getting closer to xMax * yMax
                    if (index <= max) {
                        while (true) {
                            // Each candidate comes from MapController for this index and gets its
                            // own transform.
                            val baseCalibration: o.Calibration = o.MapController.calibrationAt(index)
                            val coordinateTransform: o.CoordinateTransform = o.CoordinateTransform(baseCalibration)
                            val xx: o.Geometry2.Point = coordinateTransform.locate(location1.longitude, location1.latitude)
                            val yy: o.Geometry2.Point = coordinateTransform.locate(location2.longitude, location2.latitude)
                            val yn: o.Geometry2.Point = coordinateTransform.locate(location3.longitude, location3.latitude)
                            val base: kotlin.Long = (abs(xx.x - yy.x) * abs(xx.y - yy.y)).toLong()
                            // The two rectangle areas spanned by points 1 to 5 and 5 to 4 are
                            // summed and compared with xMax * yMax. For a target of 1,000,000,
                            // sums of 600,000, 1,100,000 and 2,000,000 give differences of
                            // 400,000, 100,000 and 1,000,000. The last one is larger, so the loop
                            // stops and the middle index wins.
                            val difference: kotlin.Long = abs(xMax * yMax - (base + (abs(yy.x - yn.x) * abs(yy.y - yn.y)).toLong()))
                            if (difference > lastDifference) {
                                break
                            }
                            lastIndex = index
                            lastDifference = difference
                            if (index == max) {
                                break
                            }
                            ++index
                        }
                    }
                    // Stays -1 when the index range is empty. confirmLoad still returns true in
                    // that case.
                    this.bestIndex = lastIndex
                }
                return true
            }
        }
    }

    private fun loadViewport(): kotlin.Boolean {
        val points: java.util.ArrayList<o.CalibrationPoint> = arrayListOf()
        if (this.usesProjection) {
            // Used only when usesProjection is set. Each point's lon and lat are projected with
            // this transformer, and the projected values take their place in the copies passed to
            // the fitter.
            val projectionTransformer = o.AppContext.projectionFactory().createTransformer(o.CrsHelper.parse(), this.proj4)
            for (point: o.CalibrationPoint in this.points) {
                val x: kotlin.Double = point.x
                val y: kotlin.Double = point.y
                val p: o.Geometry2.Point = o.Geometry2.Point(point.lon, point.lat)
                o.ProjectionStrings.project(projectionTransformer, p)
                points.add(o.CalibrationPoint(x, y, p.x, p.y))
            }
        } else {
            points.addAll(this.points)
        }
        // The fitter gets the pixel extent too; a null fit reports failure without touching
        // viewport.
        val fit: o.MapViewport? = o.CurveFitter.fit(points, this.xMax, this.yMax)
        if (fit != null) {
            this.viewport = fit
            return true
        }
        return false
    }

    fun scaled(factor: kotlin.Float): o.Calibration {
        val calibration: o.Calibration = o.Calibration()
        calibration.name = this.name
        calibration.proj4 = this.proj4
        // Pixel values scale by factor, but geographic coordinates stay as they are. For factor
        // 0.5, xStep 256 becomes 128 and xMax 1000 becomes 500.
        calibration.xStep = this.xStep * factor
        calibration.yStep = this.yStep * factor
        // Truncated after multiplying: 1000 times 0.333 gives 333.
        calibration.xMax = (this.xMax.toFloat() * factor).toLong()
        calibration.yMax = (this.yMax.toFloat() * factor).toLong()
        // Copying bestIndex lets confirmLoad on the copy skip the index search.
        calibration.bestIndex = this.bestIndex
        calibration.usesProjection = this.usesProjection
        calibration.scale = this.scale * factor
        for (point: o.CalibrationPoint in this.points) {
            calibration.addPoint(o.CalibrationPoint(point.x * factor.toDouble(), point.y * factor.toDouble(), point.lon, point.lat))
        }
        // The copy gets its own viewport and transform fitted from the scaled points. Its count
        // caches start at zero, so xCount is recomputed, for example 500 / 128 rounds up to 4.
        // checkBounds is not copied and keeps its default of true.
        calibration.confirmLoad()
        return calibration
    }

    fun scaledKeepingScale(factor: kotlin.Float): o.Calibration {
        val v: kotlin.Float = this.scale
        val calibration: o.Calibration = this.scaled(factor)
        // Restores the original scale after scaling, so resolution divides the copy's factor by
        // the unscaled value.
        calibration.scale = v
        return calibration
    }

    val geometry: o.GeometryContainer
        get() {
            // Reads both lateinit fields, so this throws unless confirmLoad has succeeded.
            val location1: o.Location2 = o.LocationUtils.toLocation(this.transform.toGeo(this.viewport.point(1).x, this.viewport.point(1).y))
            val location2: o.Location2 = o.LocationUtils.toLocation(this.transform.toGeo(this.viewport.point(2).x, this.viewport.point(2).y))
            val location3: o.Location2 = o.LocationUtils.toLocation(this.transform.toGeo(this.viewport.point(4).x, this.viewport.point(4).y))
            val location4: o.Location2 = o.LocationUtils.toLocation(this.transform.toGeo(this.viewport.point(3).x, this.viewport.point(3).y))
            // Corners are taken in the order 1, 2, 4, 3, and point 1 is repeated at the end to
            // close the ring, giving five coordinates.
            val geoPoints: Array<o.Coordinate> = arrayOf(o.Coordinate(location1.longitude, location1.latitude), o.Coordinate(location2.longitude, location2.latitude), o.Coordinate(location3.longitude, location3.latitude), o.Coordinate(location4.longitude, location4.latitude), o.Coordinate(location1.longitude, location1.latitude))
            return o.GeometryFactory.getInstance().toContainer(geoPoints)
        }

    /** Map resolution (same as [resolution]). */
    /** Scale of the calibration's tiles (same as [scale]). */
    val scaleFactor: kotlin.Float get() = this.scale

    /** Transform between locations and this calibration's map pixels (same as [transform]). */
    fun coordinateTransform(): o.CoordinateTransform = this.transform

    fun resolution(): kotlin.Double = this.resolution

    /** Resolution of this map at scale 1. */
    fun baseResolution(): kotlin.Double = this.factor

    /**
     * Widens the Float scale to Double. The overload taking a factor returns a scaled copy
     * instead.
     */
    fun scale(): kotlin.Double = this.scale.toDouble()

    /** Copy of the calibration scaled by [factor] (same as [scaled]). */
    fun scale(factor: kotlin.Float): o.Calibration = this.scaled(factor)

    /** Zoom level this calibration stands for. */
    fun zoomLevel(): kotlin.Int = this.bestIndex

    fun label(): kotlin.String = this.name

    /** Zoom level (same as [zoomLevel]). */
    val level: kotlin.Int
        get() = this.bestIndex

    /** Zoom level (same as [zoomLevel]). */
    val zoom: kotlin.Int
        get() = this.bestIndex

    /** Whether [calibration] is of the same map resolution (same as [isSameResolution]). */
    fun matches(calibration: o.Calibration?): kotlin.Boolean = this.isSameResolution(calibration)

    /** Proj.4 definition of the map's coordinate system. */
    val projection: kotlin.String
        get() = this.proj4

    fun projection(): kotlin.String = this.proj4

    /** Transform of the map's coordinates to its pixels. */
    fun transformParams(): o.MapViewport = this.viewport

    /**
     * Returns the CoordinateTransform, not the proj4 string that projection() gives.
     */
    fun getProjection(): o.CoordinateTransform = this.transform

    fun tileWidth(): kotlin.Float = this.xStep

    /** Tile width in pixels (same as [xStepValue]); a map file sets it when its calibration lacks it. */
    var width: kotlin.Float
        get() = this.xStep
        set(value) {
            // Doesn't clear the cached tile count, so xCount keeps its earlier value once
            // computed.
            this.xStep = value
        }

    /** Tile height in pixels (same as [yStepValue]). */
    var height: kotlin.Float
        get() = this.yStep
        set(value) {
            // Like width, this leaves a computed yCount unchanged.
            this.yStep = value
        }

    /** Tile width and height are known (neither unset: zero or Float.MAX_VALUE, see [isReady]). */
    val isComplete: kotlin.Boolean
        get() = this.xStep != 0.0f && this.yStep != 0.0f && this.xStep != kotlin.Float.MAX_VALUE && this.yStep != kotlin.Float.MAX_VALUE

    /** Width of a tile's image at this calibration's scale (same as [tileWidth]). */
    fun width(): kotlin.Float = this.xStep

    fun height(): kotlin.Float = this.yStep

    fun tileHeight(): kotlin.Float = this.yStep

    fun getTileWidth(): kotlin.Float = this.xStep

    fun getTileHeight(): kotlin.Float = this.yStep

    /**
     * Counts come from the lazily cached ceilings of the xCount and yCount getters.
     */
    fun tilesX(): kotlin.Int = this.xCount

    fun tilesY(): kotlin.Int = this.yCount

    /** Whether the tile [x], [y] lies on the map (same as [isInBounds]). */
    fun containsTile(x: kotlin.Int, y: kotlin.Int): kotlin.Boolean = this.isInBounds(x, y)

    /** With no data of its own the map's tile range is not checked. */
    fun setHasData(hasData: kotlin.Boolean) {
        // false turns isInBounds and containsTile into checks that accept any tile.
        this.checkBounds = hasData
    }

    companion object {
        const val DEFAULT_COUNT: kotlin.Int = 8

        /** Same as [bounds]. */
        fun createBounds(point1: o.Location2, point2: o.Location2): o.RectD = bounds(point1, point2)

        fun bounds(point1: o.Location2, point2: o.Location2): o.RectD {
            // Corners are ordered no matter which point comes first. (lat 50, lon 10) and (lat 49,
            // lon 11) give left 10, top 49, right 11, bottom 50, so top is the smaller latitude.
            val top: kotlin.Double = kotlin.math.min(point1.latitude, point2.latitude)
            val bottom: kotlin.Double = kotlin.math.max(point1.latitude, point2.latitude)
            val left: kotlin.Double = kotlin.math.min(point1.longitude, point2.longitude)
            val right: kotlin.Double = kotlin.math.max(point1.longitude, point2.longitude)
            return o.RectD(left, top, right, bottom)
        }
    }
}
