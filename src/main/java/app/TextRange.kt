package app

/**
 * TextRange class represents a range of text.
 *
 * The range is defined by an start and end coordinates.
 *
 * TextRange can represent the cursor position, which is a TextRange with start and end being
 * the same. The cursor position is the place where a character will be inserted.
 */
@JvmInline
value class TextRange
/**
 * Packs start into the high 32 bits and end into the low 32. For example, start 3 and end 7 give
 * 0x0000000300000007.
 */
private constructor(
    val packedValue: Long,
) {

    val start: Int
        get() = (packedValue shr 32).toInt()

    val end: Int
        get() = packedValue.toInt()

    val min: Int
        get() = kotlin.math.min(start, end)

    val max: Int
        get() = kotlin.math.max(start, end)
    /**
    Returns if this `TextRange` is collapsed.

    The range is where the cursor position is. The cursor position is the place
    where a character will be inserted.
     */
    val collapsed: Boolean
        get() = start == end

    // start may exceed end. For start 5 and end 2, min is 2, max is 5 and length is 3.
    val reversed: Boolean
        get() = start > end

    val length: Int
        get() = max - min

    /**
     * Test if this overlaps another `TextRange`.
     *
     * Collapsed range doesn't overlap the other range.
     */
    fun overlaps(other: TextRange): Boolean {
        // The comparisons are strict, so touching ranges 0..2 and 2..4 don't overlap.
        return min < other.max && other.min < max
    }

    /**
     * Test if this contains all of the other `TextRange`.
     *
     * Two collapsed ranges will match if their start and end are the same.
     */
    operator fun contains(other: TextRange): Boolean {
        return min <= other.min && other.max <= max
    }

    /**
     * Test if the given offset is in between start and the end.
     */
    operator fun contains(other: Int): Boolean {
        // max is exclusive. Range 2..5 contains 2, 3 and 4 but not 5, and a collapsed range
        // contains no offset.
        return min <= other && other < max
    }

    override fun toString() = "TextRange($start, $end)"

    companion object {
        /**
         * A TextRange that starts and ends at zero.
         */
        val Zero: TextRange = TextRange(0)

    }
}
