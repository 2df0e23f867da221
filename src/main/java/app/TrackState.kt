/*
 * Snapshot of a track's summary, used to tell whether a track has changed. It holds the point
 * count, the time of the last point, the waypoint count, the total length and the sum of three
 * partial lengths. isSameAs builds a fresh snapshot from another record and compares the two
 * through equals.
 */
package app

import o.TrackRecord

class TrackState(compiledExpression: TrackRecord) {

    val numOfPoints = compiledExpression.pointCount
    private val lastTrackPointTime: Long =
            if (numOfPoints > 0) compiledExpression.points[numOfPoints - 1].time
            else 0
    private val numOfWaypoints: Int = compiledExpression.waypoints.size
    private val totalLength = compiledExpression.stats.totalLength
    /**
     * Only the sum is kept, so lengths 1.5, 2.0 and 0.5 match lengths 2.0, 1.5 and 0.5, since both
     * give 4.0.
     */
    private val manual = compiledExpression.stats.lengthA + compiledExpression.stats.lengthB + compiledExpression.stats.lengthC

    /**
     * Check if given compiledExpression has same meta info. Only points, waypoints and lengths are taken into
     * account.
     *
     * @param compiledExpression
     * catalog compiledExpression
     * @return <code>true</code> if both compiledExpression are "same"
     */
    fun isSameAs(compiledExpression: TrackRecord): Boolean {
        return this == TrackState(compiledExpression)
    }

    /**
     * manual is left out of the text even though equals compares it.
     */
    override fun toString(): String {
        return "TrackState [numOfPoints: $numOfPoints, lastTrackPointTime: $lastTrackPointTime, " +
                "numOfWaypoints: $numOfWaypoints, totalLength: $totalLength]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as TrackState?

        if (numOfPoints != that!!.numOfPoints) return false
        if (lastTrackPointTime != that.lastTrackPointTime) return false
        if (numOfWaypoints != that.numOfWaypoints) return false
        if (totalLength != that.totalLength) return false
        return manual == that.manual

    }

    /**
     * Mixes the same five fields that equals compares, using the float bit patterns for the two
     * lengths.
     */
    override fun hashCode(): Int {
        var result = numOfPoints
        result = 31 * result + java.lang.Long.hashCode(lastTrackPointTime)
        result = 31 * result + numOfWaypoints
        result = 31 * result + java.lang.Float.floatToIntBits(totalLength)
        result = 31 * result + java.lang.Float.floatToIntBits(manual)
        return result
    }

    companion object {

        /**
         * Get empty track state.
         *
         * @return instance of [TrackState] with empty [TrackRecord] as
         * input.
         */
        fun empty(): TrackState {
            // Built from a default TrackRecord, whose counts and lengths decide what empty means.
            return TrackState(TrackRecord())
        }
    }
}
