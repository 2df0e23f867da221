package o

/**
 * The second offset that a [TimeOffsetCombiner] combines with the first one.
 */
interface SecondOffset
