package o

import com.dradenia.locus.feature.stabilizedGps.R
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sqrt
import app.Logger4

class TrackAverager(source: List<TrackPoint>) {

    // own copy, later changes to the caller's list do not affect it
    private val points: List<TrackPoint> = source.toList()

    fun calculate(): AveragingResult {
        val track = buildTrack(points)

        // confidence bounds (95% CI)
        val (kxDelta, kyDelta, kvDelta) = confidenceBounds(
            points,
            track.latitude(),
            track.longitude(),
            track.altitude()
        )

        // filtered estimates that are stored on the averaged point
        val (bearing, speed) = computeCenter(
            points,
            track.latitude(),
            track.longitude(),
            track.altitude(),
            kxDelta,
            kyDelta,
            kvDelta
        )
        // This overwrites the mean accuracy from buildTrack with the horizontal figure. It must
        // run after confidenceBounds, which reads the track's means.
        track.setAccuracy(bearing.toFloat())
        // This overwrites the mean spread count with the second figure, which is the
        // altitude-based one unless the algorithm is 2.
        track.setSpreadCount(speed.toFloat())

        return AveragingResult(
            track,
            points.size,
            bearing,
            speed
        )
    }

    private fun buildTrack(list: List<TrackPoint>): TrackPoint {
        val track = TrackPoint()

        // each value is the plain mean over the points whose flag is set
        forEachSelected(list, { true }, { it.latitude() }) { track.setLatitude(it) }

        forEachSelected(list, { true }, { it.longitude() }) { track.setLongitude(it) }

        forEachSelected(
            list,
            { it.isAvailable() },
            { it.altitude() }
        ) { track.setAltitude(it) }

        forEachSelected(
            list,
            { it.hasAccuracy() },
            { it.accuracy().toDouble() }
        ) { track.setAccuracy(it.toFloat()) }

        forEachSelected(
            list,
            { it.isSelected() },
            { it.spreadCount().toDouble() }
        ) { track.setSpreadCount(it.toFloat()) }

        forEachSelected(
            list,
            { it.isLocked() },
            { it.lockedValue().toDouble() }
        ) { track.setLockedValue(it.toFloat()) }

        forEachSelected(
            list,
            { it.isMarked() },
            { it.markedValue().toDouble() }
        ) { track.setMarkedValue(it.toFloat()) }

        forEachSelected(
            list,
            { it.hasVolume() },
            { it.volume().toDouble() }
        ) { track.setSpread(it.toFloat()) }

        // toInt truncates toward zero, so a mean of 2.7 is stored as 2.
        forEachSelected(
            list,
            { it.isTagged() },
            { it.taggedValue().toDouble() }
        ) { track.setTaggedValue(it.toInt().toShort()) }

        forEachSelected(
            list,
            { it.hasRank() },
            { it.rank().toDouble() }
        ) { track.setRank(it.toInt().toShort()) }

        // group id is copied only when all points that have one share the same value
        val withProvider = list.filter { it.hasGroupId() }
        // Every point with a group id is compared against the first such point.
        if (withProvider.isNotEmpty() && withProvider.all { it.groupId() == withProvider[0].groupId() }) {
            track.setGroupId(withProvider[0].groupId())
        }

        return track
    }

    companion object {
        // algorithm id read from resources; 2 selects the plain means in computeCenter
        private val averagingAlgo by lazy {
            val algo = ResourceValues.getInt(
                R.integer.fsg_param_averaging_algo
            )
            val logger = LogCategory.default
            // The message is only built when debug logging is enabled. The value itself is read
            // once, on first use.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(logger, null),
                    "averagingAlgo, using algo: $algo"
                )
            }
            algo
        }

        /**
         * Compute the average of [field] over the points for which [skip] is true, then pass it to [action].
         * [action] is called only when at least one point matched.
         */
        private fun forEachSelected(
            list: List<TrackPoint>,
            skip: (TrackPoint) -> Boolean,
            field: (TrackPoint) -> Double,
            action: (Double) -> Unit
        ) {
            var sum = 0.0
            var count = 0
            // Points for which skip returns true are the ones included in the mean.
            for (stamp in list) {
                if (skip(stamp)) {
                    sum += field(stamp)
                    count++
                }
            }
            if (count > 0) {
                action(sum / count)
            }
        }

        /**
         * Calculate 1.96 times the standard deviation of each coordinate around the given means.
         *
         * @return (deltaX, deltaY, deltaBearing) for latitude, longitude and altitude
         */
        private fun confidenceBounds(
            list: List<TrackPoint>,
            meanX: Double,
            meanY: Double,
            meanBearing: Double
        ): Triple<Double, Double, Double> {
            // With an empty list, each sum is 0.0 and 0.0 / 0 gives NaN rather than throwing.
            val variance = list.fold(Triple(0.0, 0.0, 0.0)) { (vx, vy, vb), stamp ->
                Triple(
                    vx + (stamp.latitude() - meanX).pow(2),
                    vy + (stamp.longitude() - meanY).pow(2),
                    vb + (stamp.altitude() - meanBearing).pow(2)
                )
            }
            // This divides by n, not n - 1. Latitudes 1 and 3 (mean 2) give variance 1, std 1 and
            // a bound of 1.96.
            val stdX = sqrt(variance.first / list.size)
            val stdY = sqrt(variance.second / list.size)
            val stdB = sqrt(variance.third / list.size)
            return Triple(
                1.96 * stdX,
                1.96 * stdY,
                1.96 * stdB
            )
        }

        /**
         * Compute the pair of values stored on the averaged point: with algorithm 2 the plain means of
         * accuracy and spread count, otherwise the mean accuracy of the 5 points closest to the mean
         * position (and of the 5 closest in altitude), each widened by the bounds and damped by the
         * number of points.
         */
        private fun computeCenter(
            list: List<TrackPoint>,
            meanX: Double,
            meanY: Double,
            meanBearing: Double,
            kxDelta: Double,
            kyDelta: Double,
            kvDelta: Double
        ): Pair<Double, Double> {
            if (averagingAlgo == 2) {
                val bearing = list.sumOf { it.accuracy().toDouble() } / list.size.toDouble()
                val speed = list.sumOf { it.spreadCount().toDouble() } / list.size
                return Pair(bearing, speed)
            }

            val qnA = SortedBoundedList<TrackPoint>(5)
            val qnB = SortedBoundedList<TrackPoint>(5)

            // The horizontal key is the squared difference in degrees. It has no sqrt, so it only
            // orders points and is not a distance.
            for (stamp in list) {
                qnA.add(
                    (stamp.latitude() - meanX).pow(2) + (stamp.longitude() - meanY).pow(2),
                    stamp
                )
                qnB.add(abs(stamp.altitude() - meanBearing), stamp)
            }

            val centerBearing = qnA.items().sumOf { it.accuracy().toDouble() } / qnA.size()
            val centerSpeed = qnB.items().sumOf { it.accuracy().toDouble() } / qnB.size()

            // Geodesy.distance turns the degree bounds into a distance from the mean position. The
            // divisor 1 + ln(n) is 1 for 1 point and about 3.30 for 10 points.
            val speed = (centerBearing + Geodesy.distance(
                meanX,
                meanY,
                meanX + kxDelta,
                meanY + kyDelta
            )) / (1.0 + ln(list.size.toDouble()))

            // kvDelta is in altitude units already, so it is added without conversion.
            val bearingPart = (centerSpeed + kvDelta) / (1.0 + ln(list.size.toDouble()))

            return Pair(speed, bearingPart)
        }

    }
}
