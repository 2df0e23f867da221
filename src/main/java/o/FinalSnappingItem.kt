package o

/** Outcome of the snapping decision for a fling. */
@JvmInline
value class FinalSnappingItem private constructor(private val value: Int) {
    /**
     * The constructor is private, so these three are the only possible values.
     */
    companion object {
        /** Stays on the current item. */
        val Idle: FinalSnappingItem = FinalSnappingItem(0)
        /** Moves forward. */
        val Forward: FinalSnappingItem = FinalSnappingItem(1)
        /** Moves backward. */
        val Backward: FinalSnappingItem = FinalSnappingItem(2)
    }
}
