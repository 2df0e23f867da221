package o

import com.dradenia.locus.core.R
import java.util.Locale

/**
 * Labels and values of track statistics, by statistic ID.
 */
class StatsDataLoader {

    /**
     * Fills each view of [views] (keyed by statistic ID) with its value for [track].
     */
    fun load(track: TrackRecord, views: LruTileMap<StatView<*>>) {
        for (i in 0 until views.size()) {
            val view = views.valueAt(i) ?: continue
            @Suppress("UNCHECKED_CAST")
            (view as StatView<Any>).setValue(null, valueText(track, views.keyAt(i)))
        }
    }

    companion object {

        @JvmField
        val instance = StatsDataLoader()

        const val DISTANCE = 1202
        const val DISTANCE_DOWNHILL = 1203
        const val DISTANCE_UPHILL = 1204
        const val ALTITUDE_MIN = 1205
        const val ALTITUDE_MAX = 1206
        const val ELEVATION_DOWNHILL = 1207
        const val ELEVATION_UPHILL = 1208
        const val TIME_TOTAL = 1210
        const val TIME_MOVING = 1211
        const val SPEED_AVG = 1212
        const val SPEED_AVG_MOVING = 1213
        const val SPEED_MAX = 1214
        const val POINTS = 1215
        const val PACE = 1216
        const val HEART_RATE_AVG = 1217
        const val HEART_RATE_MAX = 1218
        const val ENERGY = 1219
        const val CADENCE_AVG = 1220
        const val CADENCE_MAX = 1221
        const val STRIDES = 1222
        const val TEMPERATURE = 1223

        private const val NONE = "-"

        /** Label of statistic [statId]; empty for an unknown ID. */
        @JvmStatic
        fun label(statId: Int): String {
            fun s(res: Int) = ResourceUtils.getString(res)
            fun s(res: Int, extra: Int) = s(res) + " (" + s(extra) + ")"
            return when (statId) {
                DISTANCE -> s(R.string.distance)
                DISTANCE_DOWNHILL -> s(R.string.distance, R.string.downhill)
                DISTANCE_UPHILL -> s(R.string.distance, R.string.uphill)
                ALTITUDE_MIN -> s(R.string.min_altitude)
                ALTITUDE_MAX -> s(R.string.max_altitude)
                ELEVATION_DOWNHILL -> s(R.string.var_elevation_downhill)
                ELEVATION_UPHILL -> s(R.string.var_elevation_uphill)
                TIME_TOTAL -> s(R.string.track_time)
                TIME_MOVING -> s(R.string.track_time, R.string.movement)
                SPEED_AVG -> s(R.string.average_speed)
                SPEED_AVG_MOVING -> s(R.string.average_moving_speed)
                SPEED_MAX -> s(R.string.max_speed)
                POINTS -> s(R.string.points_count)
                PACE -> s(R.string.pace)
                HEART_RATE_AVG -> s(R.string.heart_rate_avg)
                HEART_RATE_MAX -> s(R.string.heart_rate_max)
                ENERGY -> s(R.string.energy_burned)
                CADENCE_AVG -> s(R.string.cadence_avg)
                CADENCE_MAX -> s(R.string.cadence_max)
                STRIDES -> s(R.string.strides_label)
                TEMPERATURE -> s(R.string.temperature)
                else -> ""
            }
        }

        /** Value of statistic [statId] of [track] as text, "-" where the track has none. */
        @JvmStatic
        fun valueText(track: TrackRecord, statId: Int): String {
            val st = track.statistics
            return when (statId) {
                DISTANCE -> distance(st.getDistance().toDouble())
                DISTANCE_DOWNHILL -> distance(slopeDistance(track, false))
                DISTANCE_UPHILL -> distance(slopeDistance(track, true))
                ALTITUDE_MIN -> if (st.hasElevationData()) altitude(st.getMinElevation()) else NONE
                ALTITUDE_MAX -> if (st.hasElevationData()) altitude(st.getMaxElevation()) else NONE
                ELEVATION_DOWNHILL -> altitude(st.getDescent())
                ELEVATION_UPHILL -> altitude(st.getAscent())
                TIME_TOTAL -> time(st.getElapsedTime())
                TIME_MOVING -> time(st.getMovingTime())
                SPEED_AVG -> speed(st.getDistance(), st.getElapsedTime())
                SPEED_AVG_MOVING -> speed(st.getDistance(), st.getMovingTime())
                SPEED_MAX -> String.format(Locale.US, "%.1f km/h", st.getMaxSpeed() * 3.6f)
                POINTS -> track.locations.size.toString()
                PACE -> pace(st.getDistance(), st.getMovingTime())
                HEART_RATE_AVG -> positive(st.getAvgHeartRate(), "bpm")
                HEART_RATE_MAX -> positive(st.getMaxHeartRate(), "bpm")
                ENERGY -> if (st.getEnergy() > 0f) String.format(Locale.US, "%.0f kcal", st.getEnergy()) else NONE
                CADENCE_AVG -> positive(st.getAvgCadence(), "rpm")
                CADENCE_MAX -> positive(st.getMaxCadence(), "rpm")
                STRIDES -> positive(st.getSteps(), "")
                TEMPERATURE -> if (st.getCount() > 0 && st.getTempSum() != 0f)
                    String.format(Locale.US, "%.1f °C", st.getTempSum() / st.getCount()) else NONE
                else -> NONE
            }
        }

        /** Length of the track's parts going up ([uphill]) or down, by the points' altitudes. */
        private fun slopeDistance(track: TrackRecord, uphill: Boolean): Double {
            var sum = 0.0
            val pts = track.locations
            for (i in 1 until pts.size) {
                val a = pts[i - 1]
                val b = pts[i]
                if (!a.hasAltitude() || !b.hasAltitude()) continue
                val up = b.altitude > a.altitude
                val down = b.altitude < a.altitude
                if ((uphill && up) || (!uphill && down)) {
                    sum += PointUtils.distance(a, b)
                }
            }
            return sum
        }

        private fun distance(meters: Double): String =
            if (meters >= 1000.0) String.format(Locale.US, "%.2f km", meters / 1000.0)
            else String.format(Locale.US, "%.0f m", meters)

        private fun altitude(meters: Float): String = String.format(Locale.US, "%.0f m", meters)

        private fun time(millis: Long): String {
            if (millis <= 0L) return NONE
            val s = millis / 1000
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60)
        }

        private fun speed(meters: Float, millis: Long): String =
            if (millis <= 0L) NONE
            else String.format(Locale.US, "%.1f km/h", meters / (millis / 1000f) * 3.6f)

        private fun pace(meters: Float, millis: Long): String {
            if (meters <= 0f || millis <= 0L) return NONE
            val secPerKm = (millis / 1000.0) / (meters / 1000.0)
            return String.format(Locale.US, "%d:%02d min/km", (secPerKm / 60).toLong(), (secPerKm % 60).toLong())
        }

        private fun positive(value: Int, unit: String): String =
            if (value > 0) (value.toString() + if (unit.isEmpty()) "" else " $unit") else NONE
    }
}

/**
 * Heart-rate statistics: the primary row shows the average, the secondary the maximum.
 */
class HeartRateHelper {

    /** A heart-rate row: [id] is its statistic ID. */
    class Sensor(private val id: Long) {
        fun getId(): Long = id
    }

    private val primary = Sensor(StatsDataLoader.HEART_RATE_AVG.toLong())
    private val secondary = Sensor(StatsDataLoader.HEART_RATE_MAX.toLong())

    fun getPrimarySensor(): Sensor = primary

    fun getSecondarySensor(): Sensor = secondary

    companion object {
        @JvmField
        val instance = HeartRateHelper()
    }
}
