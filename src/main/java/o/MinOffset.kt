package o

/**
 * The minimal offset of the [SupportedLimits].
 */
interface MinOffset
