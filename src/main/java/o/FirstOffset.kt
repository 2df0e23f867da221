package o

/**
 * The first offset that a [TimeOffsetCombiner] combines with the second one.
 */
interface FirstOffset
