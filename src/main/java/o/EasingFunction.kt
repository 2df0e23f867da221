package o

/**
 * Maps the fraction of an animation's time (0..1) to the fraction of its progress.
 */
fun interface EasingFunction {
    fun transform(fraction: Float): Float
}
