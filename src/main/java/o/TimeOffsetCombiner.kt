package o

/**
 * Time interface used to combine pairs of offset value and time.
 */
interface TimeOffsetCombiner {

    /**
     * Method used to combine two offsets into one.
     */
    fun combine(
        first: FirstOffset?,
        firstUtc: Long,
        second: SecondOffset?,
        secondUtc: Long
    ): Long
}
