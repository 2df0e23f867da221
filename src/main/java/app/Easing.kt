package app

/**
 * Maps one float value to another.
 */
interface Easing {
    /**
     * No range is enforced here on the input or the result.
     */
    fun transform(fraction: Float): Float
}
