/*
 * Turns a recorded track into per-point chart data: an x axis of cumulative distance or elapsed
 * minutes, plus up to nine value series such as altitude, speed, heart rate and slope. setTrack
 * either rebuilds everything or extends the existing arrays with the points added since the last
 * call. On each call it latches which series have data, sizes every array, and lets the inner
 * Accumulator walk the new points. The Accumulator sums distance, derives speed, fills the axis
 * arrays and feeds each series. Smoothing, slope and waypoint markers follow. Float.MAX_VALUE
 * marks a point with no value in every series, and readers skip such points.
 */
package o

import android.graphics.Bitmap
import android.graphics.Color
import com.dradenia.locus.core.R
import java.security.InvalidParameterException
import java.util.Arrays
import kotlin.math.abs
import app.Logger4

/**
 * Holds mutable chart state for one track. setTrack must run before the data, markers or averages
 * are read, and setAxisX and leftId/rightId choose what the getters return.
 */
class TrackChart(private val source: Source) {

    /**
     * CHART makes setTrack insert a midpoint after each split point, so the chart's point indices
     * differ from the track's. COMPUTE uses the track points unchanged.
     */
    enum class Source {
        COMPUTE,
        CHART

    }

    /**
     * Holds cumulative distance per point in the user's distance unit (km, mi or nmi).
     * buildMarkers reads it, and it serves as the x axis when axisX is 0.
     */
    val distanceData = ChartData()
    private val timeData = ChartData()

    /**
     * axisX 0 selects distance. Any other value selects elapsed minutes, though setAxisX only
     * allows 0 and 1.
     */
    fun getAxisData(): ChartData {
        return if (axisX == 0) {
            distanceData
        } else {
            timeData
        }
    }

    /**
     * Holds 0 for distance or 1 for time. It starts at 0 and changes only through setAxisX.
     */
    private var axisX = 0
    
    fun indexOf(v: Float): Int {
        return getAxisData().indexOf(v)
    }

    fun nearestIndex(v: Float): Int {
        return getAxisData().nearestIndex(v)
    }

    /**
     * leftId and rightId hold series ids (1 to 9). An id that matches no series, such as 0, makes
     * the data getters return null.
     */
    var leftId = 0
    var rightId = 0
    
    private val accuracySeries = AccuracySeries()
    private val altitudeSeries = AltitudeSeries()
    private val cadenceSeries = CadenceSeries()
    private val heartRateSeries = HeartRateSeries()
    private val powerSeries = PowerSeries()
    private val slopeSeries = SlopeSeries()
    private val speedSeries = SpeedSeries()
    private val speedChangeSeries = SpeedChangeSeries()
    private val temperatureSeries = TemperatureSeries()

    /**
     * Every loop in this class visits these nine series in this order. getDataById and
     * getLabelById return the first id match.
     */
    private val all = arrayOf<Series>(
        accuracySeries,
        altitudeSeries,
        cadenceSeries,
        heartRateSeries,
        powerSeries,
        slopeSeries,
        speedSeries,
        speedChangeSeries,
        temperatureSeries
    )

    /**
     * buildMarkers rebuilds this list on every setTrack call that adds points. A rebuild, or an
     * empty or null track, clears it.
     */
    val markers = ArrayList<Marker>()

    /**
     * Describes one visible waypoint, placed on the chart by minutes or by distance.
     */
    class Marker {
        @JvmField
        var label: String? = null
        // Holds minutes after the track's first point. It is negative for a waypoint timed before
        // the track start.
        @JvmField
        var minutes = 0f
        // Holds the distance in the user's unit at the matched track point, or -1 when no point
        // matched.
        @JvmField
        var distance = 0f
        @JvmField
        var icon: Bitmap? = null
    }

    val chartTrack get() = _chartTrack
    /**
     * Set to null at the start of every setTrack call. Set again only when the track has points.
     */
    private var _chartTrack: ChartTrack? = null

    /**
     * Holds the number of chart points, which in CHART mode includes inserted midpoints. It is set
     * before the early returns in setTrack, so it can change even when no data is added.
     */
    var pointCount = 0
        private set
    /**
     * Replaced with a fresh instance on every rebuild, which restarts the running distance total
     * at zero.
     */
    private lateinit var accumulator: Accumulator

    init {
        accumulator = Accumulator()
    }

    /**
     * Rejects values other than 0 and 1 with a warning and leaves the current axis unchanged.
     */
    fun setAxisX(axis: Int) {
        if (axis == 0 || axis == 1) {
            axisX = axis
        } else {
            Logger4.w("setAxisX($axis), invalid index")
        }
    }
    
    /**
     * The distance label follows the current unit setting, for example "(km)" or "(mi)".
     */
    fun getAxisLabel(): String {
        return if (axisX == 1) {
            ResourceUtils.getString(R.string.time) + " (min)"
        } else {
            ResourceUtils.getString(R.string.distance) + " (" + unitLabel() + ")"
        }
    }

    /**
     * For axis 0 the argument is converted from meters to the display unit. For axis 1 it is
     * truncated to a Long and divided by 60000 as milliseconds, so 90000 gives 1.5.
     */
    fun getAxisValue(meters: Double): Double {
        return when (axisX) {
            0 -> fromMeters(meters)
            1 -> minutesFrom(meters.toLong()).toDouble()
            else -> 0.0
        }
    }

    fun getLeftData(): ChartData? {
        return getDataById(leftId)
    }

    fun getRightData(): ChartData? {
        return getDataById(rightId)
    }
    
    /**
     * Returns 0 when the left series has no data, 1 when only the left series has data, and 2 when
     * both have data. Right-only data still returns 0.
     */
    fun getSelectionState(): Int {
        val left = getDataById(leftId)
        if (left == null || !left.hasData()) {
            return 0
        }
        val right = getDataById(rightId)
        return if (right == null || !right.hasData()) {
            1
        } else {
            2
        }
    }

    /**
     * A non-zero leftId must be a real series id, because the lookup result is dereferenced with
     * !!.
     */
    fun hasLeftData(): Boolean {
        return if (leftId == 0) {
            false
        } else getLeftData()!!.hasData()
    }

    fun getLeftLabel(): String {
        return getLabelById(leftId)
    }

    fun getRightLabel(): String {
        return getLabelById(rightId)
    }

    /** Lines of the chart: the left axis's and, unless [single], the right axis's (when they hold values). */
    fun buildData(single: Boolean): List<ChartSeries> {
        // Both entries share the same x-axis array, so they plot against one axis.
        val list = ArrayList<ChartSeries>()
        getLeftData()?.takeIf { it.hasData() }?.let { list.add(ChartSeries(leftId, getLeftLabel(), getAxisData(), it)) }
        if (!single) getRightData()?.takeIf { it.hasData() }?.let { list.add(ChartSeries(rightId, getRightLabel(), getAxisData(), it)) }
        return list
    }

    fun getMenuItemsFor(includeEmpty: Boolean): List<ChartItem> {
        val list = ArrayList<ChartItem>()
        // The "empty" entry with id 0 is added only when includeEmpty is false, because the flag's
        // meaning is inverted.
        if (!includeEmpty) {
            list.add(ChartItem(0L) { item: ChartItem -> item.setTitle(R.string.empty_item) })
        }

        list.add(altitudeSeries.menuItem)

        // Slope has no menuItem of its own here. Its toggle state is taken from altitude, since
        // setTrack copies altitude's enabled flag into slope.
        list.add(ChartItem(6L) { item: ChartItem ->
            item.setTitle(R.string.slope)
            item.setValue(altitudeSeries.enabled)
        })

        list.add(speedSeries.menuItem)
        list.add(speedChangeSeries.menuItem)
        list.add(heartRateSeries.menuItem)

        // The power entry appears only when the power-meter resource flag is set. Accuracy never
        // gets a menu entry.
        if (ResourceUtils.getBool(R.bool.param_support_power_meter_data)) {
            list.add(powerSeries.menuItem)
        }
        list.add(cadenceSeries.menuItem)
        list.add(temperatureSeries.menuItem)

        return list
    }

    /**
     * Passing rebuild = false with the same growing track appends only the new points.
     * keepWaypoints = false allows only a fresh build, skips no smoothing, and throws if data
     * already exists.
     */
    fun setTrack(track: TrackRecord?, keepWaypoints: Boolean, rebuild: Boolean) {
        _chartTrack = null

        // Resets all state so the code below starts from index 0.
        if (rebuild || track == null || track.points().isEmpty()) {
            accumulator = Accumulator()
            pointCount = 0
            timeData.clear()
            distanceData.clear()
            for (series in all) {
                series.reset()
            }
            markers.clear()
        }

        // A null or empty track leaves the chart empty, with chartTrack set to null.
        if (track == null || track.points().isEmpty()) {
            return
        }

        _chartTrack = ChartTrack(track)

        // The number of points already processed, which is 0 right after a reset.
        val startIndex = timeData.size()
        val points = ArrayList(track.points())
        // Works from the last split index to the first, so inserting a point never shifts the
        // split indices still to be handled. Splits at index 0 or at the last point are skipped.
        if (source == Source.CHART) {
            // insert a midpoint between each split point and its successor
            val splits = track.splitIndices
            for (j in splits.indices.reversed()) {
                val index = splits[j]
                if (index > 0 && index < points.size - 1) {
                    val before = points[index]
                    val after = points[index + 1]
                    val missing = Location2(
                        before.latitude() + (after.latitude() - before.latitude()) / 2.0,
                        before.longitude() + (after.longitude() - before.longitude()) / 2.0
                    )
                    missing.time = before.time() + (after.time() - before.time()) / 2
                    points.add(index + 1, missing)
                }
            }
        }

        val newPointCount = points.size
        pointCount = newPointCount
        
        // No new points means nothing to compute. The arrays, series and markers stay as they
        // were.
        if (newPointCount == startIndex) {
            return
        }
        
        // Appending is only allowed with keepWaypoints set.
        if (!keepWaypoints && startIndex != 0) {
            throw InvalidParameterException("Cannot refresh locked track chart")
        }
        
        // The track shrank below what was processed, so the method calls itself with rebuild =
        // true to start over.
        if (newPointCount < startIndex) {
            setTrack(track, keepWaypoints, true)
            return
        }
        
        // Only new points are offered to each series. A series stays enabled once any point has
        // accepted it, and later points never clear the flag.
        for (i in startIndex until newPointCount) {
            val loc = points[i]
            for (series in all) {
                series.addPoint(loc)
            }
        }

        // Without power-meter support the power series is always kept empty, whatever the points
        // hold.
        if (!ResourceUtils.getBool(R.bool.param_support_power_meter_data)) {
            powerSeries.enabled = false
        }

        // Disabled series are resized to 0, so their hasData reports nothing and the menu shows
        // them off.
        timeData.resize(pointCount)
        distanceData.resize(pointCount)

        // Slope is derived from altitude, so it takes altitude's flag; its own accepts always
        // returns false.
        slopeSeries.enabled = altitudeSeries.enabled
        for (series in all) {
            series.resize(pointCount)
        }

        // Brings the cumulative-distance array to the new count. Existing totals are kept and new
        // slots start at zero until accumulate fills them.
        accumulator.trim(pointCount)

        // Must run after resizing, because accumulate writes indices startIndex to pointCount-1 of
        // every array.
        for (i in startIndex until pointCount) {
            accumulator.accumulate(points, i, startIndex)
        }

        // Smooths each series against cumulative distance (accumulator.values). This step runs
        // before slope is computed, so slopes use the smoothed altitudes.
        if (!keepWaypoints) {
            for (s in all) {
                s.smooth(accumulator.values)
            }
        }

        // Slope needs altitude on both neighbors, so it is computed only after every new altitude
        // value is set. It is then smoothed on its own.
        if (altitudeSeries.enabled) {
            for (i in startIndex until pointCount) {
                accumulator.computeSlope(i)
            }
            slopeSeries.smooth(accumulator.values)
        }

        buildMarkers(track)
    }

    /**
     * Rebuilds the marker list from all waypoints, not only new ones. Time offsets are measured
     * from the track's first point.
     */
    private fun buildMarkers(track: TrackRecord) {
        markers.clear()
        
        val wptList = track.waypoints
        val wptCount = wptList.size
        val startTime = track.points()[0].time()
        
        for (wi in 0 until wptCount) {
            val wpt = wptList[wi]
            // Hidden waypoints get no marker.
            if (WaypointFilter.isHidden(wpt, false)) {
                continue
            }
            
            val m = Marker()
            m.label = wpt.name()
            // Loads the waypoint's icon as a bitmap sized to 24dp.
            m.icon = DrawableBitmaps.loadBitmap(ProfileIcons.forRecord(wpt), ScreenMetrics.dpToPx(24f).toInt())
            m.minutes = ((wpt.location().time() - startTime).toFloat()) / (60L * 1000L).toFloat()
            
            // Prefers the point index stored in waypoint parameter 100. Text that does not parse
            // gives -1, which triggers the fallback.
            var trackIndex = NumberParser.parseInt(wpt.getParameter(100), -1)
            if (trackIndex < 0 || trackIndex >= pointCount) {
                // Falls back to a time-based lookup on the track when the stored index is missing
                // or outside the chart's point range.
                trackIndex = PoiLocation.indexOfTime(track, wpt.location(), 0, true, 500.00)
            }

            // A negative or out-of-range index counts as no match and gets distance -1.
            if (trackIndex < 0 || trackIndex >= pointCount) {
                // Leaves the marker without a distance position.
                m.distance = -1f
            } else {
                m.distance = distanceData.valueAt(trackIndex)
            }
            markers.add(m)
        }
    }

    /**
     * Averages over indices start to end inclusive. Both must be valid indices into the chosen
     * series. Kinds that map to no data return 0.0.
     */
    fun getAverageValue(kind: LineStyle.Coloring?, start: Int, end: Int): Double {
        val data = getDataForKind(kind)
        if (data == null) {
            return 0.0
        }
        
        var sum = 0.0
        var count = 0.0
        
        // Plain kinds average only points that hold a value. For example 10, gap, 20 gives 15.
        for (i in start..end) {
            when (kind) {
                LineStyle.Coloring.BY_SPEED,
                LineStyle.Coloring.BY_ALTITUDE,
                LineStyle.Coloring.BY_ACCURACY,
                LineStyle.Coloring.BY_CADENCE,
                LineStyle.Coloring.BY_HRM,
                LineStyle.Coloring.BY_SLOPE -> {
                    val v = data.valueAt(i)
                    if (v != Float.MAX_VALUE) {
                        sum += v.toDouble()
                        count += 1.0
                    }
                }
                // Averages the absolute change between consecutive speed values. Every index
                // counts in the divisor, including index 0 and points next to gaps. For example
                // speeds 5, 7 and 4 over 0..2 give (0+2+3)/3 ≈ 1.67.
                LineStyle.Coloring.BY_SPEED_CHANGE -> {
                    if (i > 0) {
                        val v2 = data.valueAt(i)
                        val v1 = data.valueAt(i - 1)
                        if (v2 != Float.MAX_VALUE && v1 != Float.MAX_VALUE) {
                            sum += abs(v2 - v1).toDouble()
                        }
                    }
                    count += 1.0
                }
                else -> {}
            }
        }
        
        // Returns 0.0 for an empty range or when every point was a gap.
        return if (count != 0.0) sum / count else 0.0
    }

    /**
     * Does a linear search over the nine series. Unknown ids return null instead of throwing.
     */
    private fun getDataById(id: Int): ChartData? {
        for (series in all) {
            if (series.id == id) {
                return series.data
            }
        }
        return null
    }

    private fun getLabelById(id: Int): String {
        for (series in all) {
            if (series.id == id) {
                return series.legend.toString()
            }
        }
        // An unknown id gives the literal text "null" as the label.
        return "null"
    }

    fun getDataForKind(kind: LineStyle.Coloring?): ChartData? {
        return when (kind) {
            // Speed change is averaged from the speed series (id 2), not from the sensor series
            // (id 3).
            LineStyle.Coloring.BY_SPEED,
            LineStyle.Coloring.BY_SPEED_CHANGE -> getDataById(2)
            LineStyle.Coloring.BY_ALTITUDE -> getDataById(1)
            LineStyle.Coloring.BY_ACCURACY -> getDataById(7)
            LineStyle.Coloring.BY_CADENCE -> getDataById(5)
            LineStyle.Coloring.BY_HRM -> getDataById(4)
            LineStyle.Coloring.BY_SLOPE -> getDataById(6)
            else -> null
        }
    }

    /**
     * Each subclass supplies a fixed id, a menu title, a legend with a unit suffix, and its own
     * data array. accepts decides enablement and onPoint writes the value at an index.
     */
    abstract class Series(val id: Int, val title: CharSequence, val legend: CharSequence, val data: ChartData) {
        var enabled = false
        
        abstract fun accepts(point: Location2): Boolean
        
        abstract fun onPoint(index: Int, point: Location2, speed: Float)
        
        /**
         * Latches enabled to true at the first accepted point. Later points are not checked once
         * it is set.
         */
        fun addPoint(point: Location2) {
            if (!enabled) {
                enabled = accepts(point)
            }
        }
        
        /**
         * Resizes the array to the point count when enabled, or to 0 when disabled, so disabled
         * series report no data.
         */
        fun resize(count: Int) {
            data.resize(if (enabled) count else 0)
        }
        
        /**
         * Smooths lightly against the cumulative-distance positions passed in.
         */
        fun smooth(values: FloatArray) {
            data.smooth(ChartData.Smoothing.LIGHT, values)
        }
        
        fun reset() {
            enabled = false
            data.clear()
        }
        
        /**
         * Builds a new menu item on each read, capturing the current enabled state.
         */
        val menuItem: ChartItem
            get() = ChartItem(id.toLong()) { item: ChartItem ->
                item.setTitle(title)
                item.setValue(enabled)
            }
    }
    
    /**
     * Stores altitude in the display unit. Slope computation converts the differences back to base
     * units.
     */
    class AltitudeSeries : Series(1, ResourceUtils.getString(R.string.altitude), 
        "${ResourceUtils.getString(R.string.altitude)} (${formatter.altitudeFormat.format(0.0)})", ChartData()) {
        
        override fun accepts(point: Location2): Boolean = point.hasAltitude()
        
        override fun onPoint(index: Int, point: Location2, speed: Float) {
            if (enabled) {
                if (point.hasAltitude()) {
                    data.setValue(index, formatter.altitudeFormat.toUnit(point.altitude()).toFloat())
                } else {
                    data.setValue(index, Float.MAX_VALUE)
                }
            }
        }
    }
    
    class SpeedSeries : Series(2, ResourceUtils.getString(R.string.speed),
        "${ResourceUtils.getString(R.string.speed)} (${formatter.speedFormatter().format(0.0)})", ChartData()) {
        
        override fun accepts(point: Location2): Boolean = point.hasSpeed()
        
        override fun onPoint(index: Int, point: Location2, speed: Float) {
            if (enabled) {
                // Points with a computed speed of 0.25 or less, or with no recorded speed, become
                // gaps.
                if (speed <= 0.25f || !point.hasSpeed()) {
                    data.setValue(index, Float.MAX_VALUE)
                } else {
                    // recorded speed weighted 3:1 against the computed one
                    val blended = (speed + point.speed() * 3.0) / 4.0
                    // Weights recorded speed 3 to 1 against computed speed. For example, computed
                    // 4 and recorded 8 give (4 + 24) / 4 = 7 before unit conversion.
                    val speedValue = formatter.speedFormatter().toUnit(blended)
                    data.setValue(index, speedValue.toFloat())
                }
            }
        }
    }
    
    class SpeedChangeSeries : Series(3, 
        "${ResourceUtils.getString(R.string.speed)} (${ResourceUtils.getString(R.string.sensor)})",
        "${ResourceUtils.getString(R.string.speed)} (${ResourceUtils.getString(R.string.sensor)}) (${formatter.speedFormatter().format(0.0)})",
        ChartData()) {
        
        override fun accepts(point: Location2): Boolean = point.hasSpeedChange()
        
        override fun onPoint(index: Int, point: Location2, speed: Float) {
            if (enabled) {
                if (point.hasSpeedChange()) {
                    data.setValue(index, formatter.speedFormatter().toUnit(point.speedChange().toDouble()).toFloat())
                } else {
                    data.setValue(index, Float.MAX_VALUE)
                }
            }
        }
    }
    
    class HeartRateSeries : Series(4, ResourceUtils.getString(R.string.heart_rate),
        "${ResourceUtils.getString(R.string.heart_rate)} (${formatter.heartRateFormat().format(0.0)})", ChartData()) {
        
        override fun accepts(point: Location2): Boolean = point.hasHeartRate()
        
        override fun onPoint(index: Int, point: Location2, speed: Float) {
            if (enabled) {
                if (point.hasHeartRate()) {
                    data.setValue(index, point.heartRate.toFloat())
                } else {
                    data.setValue(index, Float.MAX_VALUE)
                }
            }
        }
    }
    
    class PowerSeries : Series(POWER_ID, ResourceUtils.getString(R.string.power),
        "${ResourceUtils.getString(R.string.power)} (${formatter.powerFormat().format(0.0)})", ChartData()) {
        
        override fun accepts(point: Location2): Boolean = point.hasPower()
        
        override fun onPoint(index: Int, point: Location2, speed: Float) {
            if (enabled) {
                if (point.hasPower()) {
                    data.setValue(index, formatter.powerFormat().toUnit(point.power.toDouble()).toFloat())
                } else {
                    data.setValue(index, Float.MAX_VALUE)
                }
            }
        }
    }
    
    private class CadenceSeries : Series(5, ResourceUtils.getString(R.string.cadence),
        "${ResourceUtils.getString(R.string.cadence)} (${formatter.cadenceFormat().format(0.0)})", ChartData()) {
        
        override fun accepts(point: Location2): Boolean = point.hasCadence()
        
        override fun onPoint(index: Int, point: Location2, speed: Float) {
            if (enabled) {
                if (point.hasCadence()) {
                    data.setValue(index, point.cadence.toFloat())
                } else {
                    data.setValue(index, Float.MAX_VALUE)
                }
            }
        }
    }
    
    class SlopeSeries : Series(6, ResourceUtils.getString(R.string.slope),
        "${ResourceUtils.getString(R.string.slope)} (${formatter.slopeFormat.format(0.0)})", ChartData()) {
        
        /**
         * Never enabled by points. setTrack copies altitude's flag into slope, and the Accumulator
         * fills its values.
         */
        override fun accepts(point: Location2): Boolean = false
        
        override fun onPoint(index: Int, point: Location2, speed: Float) {
        }
    }
    
    private class AccuracySeries : Series(7, ResourceUtils.getString(R.string.accuracy),
        "${ResourceUtils.getString(R.string.accuracy)} (${formatter.accuracyFormatter().format(0.0)})", ChartData()) {
        
        override fun accepts(point: Location2): Boolean = point.hasAccuracy()
        
        override fun onPoint(index: Int, point: Location2, speed: Float) {
            if (enabled) {
                if (point.hasAccuracy()) {
                    data.setValue(index, point.accuracy().toFloat())
                } else {
                    data.setValue(index, Float.MAX_VALUE)
                }
            }
        }
    }
    
    class TemperatureSeries : Series(9, ResourceUtils.getString(R.string.temperature),
        "${ResourceUtils.getString(R.string.temperature)} (${formatter.temperatureFormatter().format(0.0)})", ChartData()) {
        
        override fun accepts(point: Location2): Boolean = point.hasTemperature()
        
        override fun onPoint(index: Int, point: Location2, speed: Float) {
            if (enabled) {
                if (point.hasTemperature()) {
                    data.setValue(index, formatter.temperatureFormatter().toUnit(point.temperature.toDouble()).toFloat())
                } else {
                    data.setValue(index, Float.MAX_VALUE)
                }
            }
        }
    }

    /**
     * An inner class, so it writes directly into the outer class's axis arrays and series and
     * reads its pointCount.
     */
    private inner class Accumulator {
        var values: FloatArray
        /**
         * Holds the running track distance as the sum of PointUtils.distance between consecutive
         * points, which fromMeters treats as meters. It carries over between appending calls.
         */
        private var total = 0.0

        init {
            // Sized to pointCount at creation, which may be stale. trim in setTrack sets the real
            // size before use.
            values = FloatArray(pointCount)
        }

        /**
         * Copying to a larger size pads with zeros. Copying to a smaller size drops the tail.
         */
        fun trim(newSize: Int) {
            values = Arrays.copyOfRange(values, 0, newSize)
        }

        /**
         * Points must be processed in increasing index order, because total depends on every
         * earlier call.
         */
        fun accumulate(points: List<Location2>, i: Int, startIndex: Int) {
            val p1 = points[i]
            val p0 = if (i > 0) points[i - 1] else null
            val p2 = if (i < pointCount - 1) points[i + 1] else null
            val startTime = points[0].time()
            
            var speed = 0f
            // In this method "invalid" ends up false when the segment speed is 0.25 or less. Only
            // then is speed re-measured over the wider span.
            var invalid = i == 0

            // Speed is distance over elapsed seconds. Equal or reversed timestamps leave it at 0.
            if (!invalid) {
                val d = PointUtils.distance(p0!!, p1)
                total += d
                val dt = (p1.time() - p0.time()).toDouble() / 1000.0
                if (dt > 0.0) {
                    speed = (d / dt).toFloat()
                    // For example, 2 m over 10 s is 0.2, which keeps invalid false and triggers
                    // the re-measurement below.
                    invalid = speed > 0.25f
                } else {
                    invalid = true
                }
            }

            // low speed: measure it over the span from the previous to the next point
            if (!invalid && p2 != null) {
                // Measures from the previous point to the next one. For example, 4 m over 20 s
                // gives 0.2. A missing next point, at the last index, keeps the one-segment speed.
                val d2 = PointUtils.distance(p0!!, p2)
                val dt2 = (p2.time() - p0.time()).toDouble() / 1000.0
                if (dt2 > 0.0) {
                    speed = (d2 / dt2).toFloat()
                }
            }

            // Stores cumulative meters here. Smoothing and slope use this array as the x
            // positions.
            values[i] = total.toFloat()
            if (i < startIndex) {
                return
            }

            // update fields
            timeData.setValue(i, minutesFrom(p1.time() - startTime))
            // Time is stored as minutes since the first point and distance in the display unit.
            // Both are written at the same index as every series value.
            distanceData.setValue(i, fromMeters(total).toFloat())

            for (series in all) {
                series.onPoint(i, p1, speed)
            }
        }

        /**
         * Averages the slope to the previous point and to the next point. For example, altitudes
         * 100, 102 and 106 at 0, 20 and 40 m give (0.1 + 0.2) / 2 = 0.15.
         */
        fun computeSlope(i: Int) {
            val altitude = altitudeSeries.data
            val slope = slopeSeries.data

            // No altitude here means no slope.
            if (altitude.valueAt(i) == Float.MAX_VALUE) {
                slope.setValue(i, Float.MAX_VALUE)
                return
            }

            var sum = 0.0
            var count = 0

            if (i > 0) {
                val altPrev = altitude.valueAt(i - 1)
                if (altPrev != Float.MAX_VALUE) {
                    val distDelta = values[i].toDouble() - values[i - 1]
                    val altDelta = altitude.valueAt(i).toDouble() - altPrev

                    // Skips steps of 0.25 m or less, so repeated positions do not produce huge
                    // slopes. A neighbor with no altitude is also skipped.
                    if (distDelta > 0.25) {
                        val slopeVal = formatter.altitudeFormat.toBase(altDelta) / distDelta
                        sum += slopeVal
                        count++
                    }
                }
            }

            // The last point has no forward neighbor, so it uses only the backward slope.
            if (i < pointCount - 1) {
                val altNext = altitude.valueAt(i + 1)
                if (altNext != Float.MAX_VALUE) {
                    val distDelta = values[i + 1].toDouble() - values[i]
                    val altDelta = altitude.valueAt(i + 1).toDouble() - altitude.valueAt(i)

                    if (distDelta > 0.25) {
                        val slopeVal = formatter.altitudeFormat.toBase(altDelta) / distDelta
                        sum += slopeVal
                        count++
                    }
                }
            }

            // Becomes a gap when neither neighbor gave a usable slope.
            if (count == 0) {
                slope.setValue(i, Float.MAX_VALUE)
            } else {
                val avgSlope = sum / count.toDouble()
                slope.setValue(i, avgSlope.toFloat())
            }
        }
    }

    /**
     * Shared conversions and formatting used by both the chart state and chart drawing. Unit
     * choices come from DisplayFormatter's current distance settings.
     */
    companion object ChartFormat {
        const val POWER_ID = 8

        private val formatter
            get() = DisplayFormatter

        @JvmStatic
        fun seriesColor(id: Int): Int {
            // Keeps the base color and cuts its alpha to a fifth. An opaque 255 becomes 51.
            val base = baseColor(id)
            return ColorHelper.withAlpha(base, Color.alpha(base) / 5)
        }

        @JvmStatic
        fun baseColor(id: Int): Int {
            // Accuracy (7) and temperature (9) have no preference, so they fall back to black, as
            // does any unknown id.
            return when (id) {
                1 -> HardwareButtonPrefs.chartColorAltitude.value
                2 -> HardwareButtonPrefs.chartColorSpeed.value
                3 -> HardwareButtonPrefs.chartColorSpeedSensor.value
                4 -> HardwareButtonPrefs.chartColorHeartRate.value
                5 -> HardwareButtonPrefs.chartColorCadence.value
                6 -> HardwareButtonPrefs.chartColorSlope.value
                POWER_ID -> HardwareButtonPrefs.chartColorPower.value
                else -> Color.BLACK
            }
        }

        /**
         * A non-zero axis treats the value as minutes, converts it to milliseconds and formats it
         * as a duration. Axis 0 converts the display-unit distance back to meters first.
         */
        @JvmStatic
        fun formatMarker(axis: Int, value: Float): String {
            val sb = StringBuilder()
            if (axis != 0) {
                sb.append(formatter.formatDuration((value * 60.0f * 1000.0f).toLong(), DisplayFormatter.TimeFormat.DYNAMIC))
            } else {
                val dist = formatter.distanceFormatter().format(toMeters(value.toDouble()), true)
                sb.append(dist)
            }
            return sb.toString()
        }

        /**
         * Altitude and speed values are stored in display units, so they are converted back to
         * base units before formatting. The other kinds are formatted as stored. An unknown id
         * gives an empty string.
         */
        @JvmStatic
        fun formatValue(id: Int, value: Float, short: Boolean): String {
            val sb = StringBuilder()
            when (id) {
                1 -> {
                    val v = formatter.altitudeFormat.toBase(value.toDouble()).toFloat()
                    val fmt = formatter.altitudeFormat.format(v.toDouble(), !short)
                    sb.append(fmt)
                }
                2 -> {
                    val speed = formatter.speedFormatter().toBase(value.toDouble())
                    val text = formatter.speedFormatter().format(speed, !short)
                    sb.append(text)
                }
                3 -> {
                    val sensorSpeed = formatter.speedFormatter().toBase(value.toDouble())
                    val text = formatter.speedFormatter().format(sensorSpeed, !short)
                    sb.append(text)
                }
                4 -> {
                    val hr = formatter.heartRateFormat().format(value.toDouble(), !short)
                    sb.append(hr)
                }
                5 -> {
                    val cad = formatter.cadenceFormat().format(value.toDouble(), !short)
                    sb.append(cad)
                }
                6 -> {
                    val sl = formatter.slopeFormat.format(value.toDouble(), !short)
                    sb.append(sl)
                }
                POWER_ID -> {
                    val pwr = formatter.powerFormat().format(value.toDouble(), !short)
                    sb.append(pwr)
                }
                9 -> {
                    val temp = formatter.temperatureFormatter().format(value.toDouble(), !short)
                    sb.append(temp)
                }
            }
            return sb.toString()
        }

        /**
         * Converts to miles, nautical miles or kilometres, checked in that order. For example,
         * 5000 m gives 5.0 km or about 3.107 mi.
         */
        @JvmStatic
        fun fromMeters(meters: Double): Double {
            return if (formatter.distanceFormatter().isMiles) {
                meters / 1609.344
            } else if (formatter.distanceFormatter().isNauticalMiles) {
                meters / 1852.0
            } else {
                meters / 1000.0
            }
        }

        /**
         * Exact inverse of fromMeters under the same unit setting.
         */
        @JvmStatic
        fun toMeters(value: Double): Double {
            return if (formatter.distanceFormatter().isMiles) {
                value * 1609.344
            } else if (formatter.distanceFormatter().isNauticalMiles) {
                value * 1852.0
            } else {
                value * 1000.0
            }
        }

        /**
         * Uses the same order of checks as fromMeters, so the label always matches the converted
         * numbers.
         */
        fun unitLabel(): String {
            return if (formatter.distanceFormatter().isMiles) {
                "mi"
            } else if (formatter.distanceFormatter().isNauticalMiles) {
                "nmi"
            } else {
                "km"
            }
        }

        /**
         * Converts milliseconds to minutes. For example, 150000 gives 2.5.
         */
        private fun minutesFrom(timeMs: Long): Float {
            return timeMs.toFloat() / 60000.0f
        }
    }
}
