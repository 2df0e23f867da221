package o

/**
 * An activity a track can be recorded as, with its ranges and scale.
 */
abstract class ActivityItem(
    val id: Int,
    val key: String,
    val nameRes: Int,
    val iconRes: Int,
    val group: ActivityGroup
) {

    /** Scale of the activity; most activities keep 1. */
    open val scale: Float
        get() = 1f

    private val ranges: List<ActivityRange> by lazy {
        ArrayList<ActivityRange>().also { buildRanges(it) }
    }

    /** Fills [ranges] with the ranges of this activity. */
    protected abstract fun buildRanges(ranges: MutableList<ActivityRange>)

    fun ranges(): List<ActivityRange> = ranges
}
