package o

/**
 * One range of an activity, from [first] to [second].
 */
data class ActivityRange(val first: Float, val second: Float)
