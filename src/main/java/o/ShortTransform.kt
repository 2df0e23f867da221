/*
 * Holds a mutable set of tracking and ride values for one transform, with nested immutable Segment
 * and TrackEntry types describing route pieces and recorded points. Most fields are public and
 * writable with neutral defaults. A second group has private setters and starts at -1 or negative
 * infinity. The is/has methods pass those fields to ValueChecks and other helpers rather than
 * testing them here.
 */
package o

class ShortTransform()
{

    var ratio: Float = 0f
    var offset: Float = 0f
    var entry: TrackEntry? = null
    var count: Int = 0
    var receiver: Segment? = null
    var enabled: Boolean = false
    var index: Int = 0
    var visible: Boolean = false
    var queued: Boolean = false
    var resultFlag: Boolean = false
    var tokenFlag: Boolean = false
    var volume: Float = 0f
    var anchor: Location2? = null
    /**
     * location starts as a new Location2 and is non-null, unlike anchor, origin and destination,
     * which start null.
     */
    var location: Location2 = Location2()
    var active: Boolean = false
    var mode: Int = 0
    var origin: Location2? = null
    var destination: Location2? = null
    var speed: Float = 0f
    var distance: Float = 0f
    var heading: Float = 0f
    var bearing: Float = 0f
    var accuracy: Float = 0f

    var altitude: Float = 0f
    var pressure: Float = 0f
    var cadence: Float = 0f
    var power: Float = 0f
    var summary: RideSummary? = null
    /**
     * Captured once in epoch milliseconds when the instance is built, and kept private and fixed
     * for its lifetime.
     */
    private val data = System.currentTimeMillis()
    var label: String = ""
    var segment: Int = -1
    /**
     * Fields from here on can only be reassigned inside this class; outside code reads them and
     * uses the check methods.
     */
    var name: String? = null
        private set
    var percent: Int = -1
        private set
    var rank: Int = -1
        private set
    var level: Int = -1
    var price: Float = -1f
        private set
    var code: Int = -1
        private set
    var slot: Int = -1
        private set
    var score: Float = -1f
        private set
    var timestamp: Long = -1L
        private set
    var target: Float = Float.NEGATIVE_INFINITY
        private set

    fun hasName(): Boolean
    {
        // A null name gives false, since null == true is false; otherwise the result is true only
        // when bsh.write returns false for the name.
        return name?.let { !bsh.write(it) } == true
    }

    fun isPercentValid(): Boolean
    {
        // Passes percent with the bounds 0 and 100, so the bounds themselves are fixed here rather
        // than by the caller.
        return ProfileSubview.extractUriPermission(percent, 0, 100)
    }

    fun isRankSet(): Boolean
    {
        return ValueChecks.isBoxedIntSet(rank)
    }

    fun isLevelSet(): Boolean
    {
        return ValueChecks.isIntSet(level)
    }

    fun isWeightSet(): Boolean
    {
        // Checks the price field, not a separate weight value.
        return ValueChecks.isFloatSet(price)
    }

    fun isCodeValid(): Boolean
    {
        return ValueChecks.isIntValid(code)
    }

    fun isTagValid(): Boolean
    {
        // Checks the slot field.
        return ValueChecks.isIntValid(slot)
    }

    fun isScoreValid(): Boolean
    {
        return ValueChecks.isBoxedFloatValid(score)
    }

    fun isTimestampValid(): Boolean
    {
        return ValueChecks.isBoxedLongValid(timestamp)
    }

    fun isMinValueSet(): Boolean
    {
        // Checks target, which starts at Float.NEGATIVE_INFINITY rather than -1.
        return ValueChecks.isBoxedFloatSet(target)
    }

    /**
     * All properties are fixed at construction; height is private, so callers cannot read it, and
     * start, end and meta may be null.
     */
    class Segment(
        val id: Long,
        val kind: Int,
        val label: String,
        val location: Location2,
        val latitude: Double,
        val width: Float,
        private val height: Float,
        val startTime: Long,
        val closed: Boolean,
        val longitude: Double,
        val elevation: Double,
        val endTime: Long,
        val start: Step?,
        val end: Step?,
        val meta: Stop?

    )
    {

        class Stop(
            val name: String,
            val distance: Double,
            val time: Long
        )

        class Step(
            val name: String,
            val location: Location2,
            val turn: TurnDirection,
            val distance: Double,
            val time: Long,
            val instruction: String

        )
    }

    /**
     * scale is private and unreadable from outside, while the other values are public and
     * read-only.
     */
    class TrackEntry(
        val id: Long,
        val title: String,
        val data: Location2,
        val distance: Double,
        val rate: Float,
        private val scale: Float,
        val timestamp: Long

    )

    companion object
    {
        const val LIMIT = 8
    }
}
