/*
 * Stores padding as start, top, end and bottom, and maps start and end to left and right by layout
 * direction. Equality, hashing and text output are all done per side through DpValues.
 */
package app

class DirectionalPadding(
    private val start: Float,
    private val top: Float,
    private val end: Float,
    private val bottom: Float
) : Padding {

    /**
     * Only Ltr maps start to the left; any other direction, including null, uses end. For example,
     * with start=4 and end=8, Ltr gives 4 and the others give 8.
     */
    override fun leftPadding(direction: HorizontalDirection?) = if (direction === HorizontalDirection.Ltr) this.start else this.end

    override fun topPadding() = this.top

    override fun rightPadding(direction: HorizontalDirection?) = if (direction === HorizontalDirection.Ltr) this.end else this.start

    override fun bottomPadding() = this.bottom

    /**
     * Compares each side with DpValues.isEqual rather than ==, so hashCode must stay consistent
     * with that rule.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DirectionalPadding) return false
        return (DpValues.isEqual(this.start, other.start)
                && DpValues.isEqual(this.top, other.top)
                && DpValues.isEqual(this.end, other.end)
                && DpValues.isEqual(this.bottom, other.bottom))
    }

    /**
     * Combines the sides with the usual 31 multiplier in the order start, top, end, bottom.
     */
    override fun hashCode(): Int {
        var result: Int = DpValues.hash(this.start)
        result = 31 * result + DpValues.hash(this.top)
        result = 31 * result + DpValues.hash(this.end)
        result = 31 * result + DpValues.hash(this.bottom)
        return result
    }

    override fun toString() = "PaddingValues(start=" + DpValues.format(this.start) + ", top=" + DpValues.format(this.top) + ", end=" + DpValues.format(this.end) + ", bottom=" + DpValues.format(this.bottom) + ")"
}
