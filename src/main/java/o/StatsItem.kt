package o

/**
 * One row of a track's statistics by sections: where the section starts (distance in metres and
 * time in milliseconds from the track's start), its length and duration, its climb, and its state
 * in the list.
 */
class StatsItem(
    private val distance: Double,
    private val diffDistance: Double,
    private val startTime: Long,
    private val diffTime: Long,
    private val climbInfo: ClimbInfo
) {

    /**
     * Altitude gained and lost in metres over the section.
     */
    class ClimbInfo(private val ascent: Double, private val descent: Double) {

        fun ascent(): Double = ascent

        fun descent(): Double = descent
    }

    /** The row stands out from the others. */
    var isHighlighted: Boolean = false

    /** The row is the one chosen by the user. */
    var isSelected: Boolean = false

    /** The row holds the section the user is in now. */
    var isActive: Boolean = false

    /** Distance from the track's start to the section's start, in metres. */
    fun distance(): Double = distance

    /** Length of the section in metres. */
    fun diffDistance(): Double = diffDistance

    /** Time from the track's start to the section's start, in milliseconds. */
    fun startTime(): Long = startTime

    /** Duration of the section in milliseconds. */
    fun diffTime(): Long = diffTime

    fun climbInfo(): ClimbInfo = climbInfo

    /** Average speed over the section in metres per second, 0 without time. */
    fun avgSpeed(): Double = if (diffTime > 0L) diffDistance / (diffTime / 1000.0) else 0.0
}
