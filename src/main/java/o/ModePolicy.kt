/*
 * Chooses lower or upper boundaries and offsets for a selection according to the stored Bound
 * mode, and reports a separate boolean through isFlagged. Both values can change through their
 * setters, so each adjust call uses the latest mode.
 */
package o

/**
 * Minimal/maximal mode policy.
 */
class ModePolicy(private var mode: Bound, private var flag: Boolean) : SelectionBase() {

    /**
     * Select minimal or maximal mode. 
     */
    fun setMode(mode: Bound) {
        this.mode = mode
    }

    /**
     * Set the flag.
     */
    fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    override fun isFlagged(): Boolean {
        return flag
    }

    override fun adjustRange(layout: SelectionLayout, bounds: BoundaryLookup, range: Long): Long {
        // Unpacks the range, looks up the min or max boundary and clamps a negative result to 0
        // before repacking; for example, a boundary of -1 packs as 0.
        val p = if (mode == Bound.Min) bounds.minBoundary(PackedRange.unpack(range)) else bounds.maxBoundary(PackedRange.unpack(range))
        val v: Int = if (p < 0) 0 else p
        return PackedRange.pack(v)
    }

    /**
     * Get the lower or upper offset of [p], depending on the mode.
     */
    override fun adjustStart(e: SelectionAnchor, model: OffsetLookup, p: Int): Int {
        return if (mode == Bound.Min) {
            model.lowerOffset(p)
        } else {
            model.upperOffset(p)
        }
    }

    /**
     * Works the same as adjustStart and ignores the anchor, so both ends follow the mode.
     */
    override fun adjustEnd(e: SelectionAnchor, model: OffsetLookup, p: Int): Int {
        return if (mode == Bound.Min) {
            model.lowerOffset(p)
        } else {
            model.upperOffset(p)
        }
    }
}
