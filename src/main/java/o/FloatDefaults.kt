package o

/**
 * Float values that stand for "not set".
 */
object FloatDefaults {

    /** A measure that is not known (no map, no scale); real measures are not negative. */
    const val UNSET = -1f
}
