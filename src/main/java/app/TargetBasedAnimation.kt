/*
 * Adapts a vectorized spec into a finite Animation whose vectors are fixed at construction. The
 * converted targetValueT is passed as the spec's first vector argument and initialVector as the
 * second. targetValue, durationNanos and a clamped end velocity are computed once. Before
 * isFinishedAt is true, queries go to the spec, and afterwards the cached values are returned.
 */
package app

class TargetBasedAnimation<T, V : AnimationVector>(
    private val spec: VectorizedSpec<V>,
    override val converter: TwoWayConverter<T, V>,
    private val targetValueT: T,
    initialVector: V
) : Animation<T, V> {

    /**
     * Builds the spec by vectorizing the SpecFactory with the same converter.
     */
    constructor(
        clock: SpecFactory<T>,
        converter: TwoWayConverter<T, V>,
        targetValueT: T,
        initialVector: V
    ) : this(clock.vectorize(converter), converter, targetValueT, initialVector)

    private val initialValueVector: V = converter.convertToVector(targetValueT)
    private val targetVector: V = initialVector.copyOf()
    override val targetValue: T = converter.convertFromVector(
        spec.getValueFromVector(initialValueVector, initialVector)
    )
    override val durationNanos: Long = spec.getDurationNanos(
        initialValueVector,
        initialVector
    )

    // Velocity at the end of the duration, clamped to the spec's maximum velocity
    private val velocityVector =
        spec.getVelocityFromNanos(durationNanos, initialValueVector, initialVector).copyOf().apply {
            // Each component is clamped separately: with maxVelocity 100, a component of 250
            // becomes 100.
            for (i in 0 until size) {
                set(i, get(i).coerceIn(-spec.maxVelocity, spec.maxVelocity))
            }
        }

    override fun isInfinite(): Boolean = false

    /**
     * Once finished, the precomputed targetValue is returned without calling the spec.
     */
    override fun getValueFromNanos(playTimeNanos: Long): T {
        return if (!isFinishedAt(playTimeNanos)) {
            converter.convertFromVector(
                spec.getValueFromNanos(playTimeNanos, initialValueVector, targetVector)
            )
        } else {
            targetValue
        }
    }

    override fun getVelocityVectorFromNanos(playTimeNanos: Long): V {
        return if (!isFinishedAt(playTimeNanos)) {
            spec.getVelocityFromNanos(playTimeNanos, initialValueVector, targetVector)
        } else {
            velocityVector
        }
    }
}
