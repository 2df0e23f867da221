/*
 * Builds its animation data once, when constructed, from the two offsets and an initial size, and
 * then answers duration, value, velocity, initial-value and one-shot queries through a single
 * delegate that holds that data.
 */
package app

/**
 * Vector animation created from two parameters and an initial value; every call is passed
 * to the underlying [VectorAnimationDelegate].
 */
class ParametricVectorAnimation<V : AnimVector> private constructor(
    private val offsetX: Float,
    private val offsetY: Float,
    data: AnimationData
) : FiniteVectorAnimation<V> {

    private val element = VectorAnimationDelegate<V>(data)

    /**
     * Public constructor: the private primary constructor receives data from AnimationDataFactory,
     * built from initialSize and both offsets, so callers cannot supply unrelated data.
     */
    constructor(
        offsetX: Float,
        offsetY: Float,
        initialSize: V
    ) : this(
        offsetX,
        offsetY,
        data = AnimationDataFactory.createData(initialSize, offsetX, offsetY)
    )

    override fun durationNanos(
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ) = element.durationNanos(initialValue, targetValue, initialVelocity)

    override fun valueAt(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ): V = element.valueAt(playTimeNanos, initialValue, targetValue, initialVelocity)

    /**
     * Arguments reach the delegate in the order received: target, velocity, then initial value.
     */
    override fun initialValue(targetValue: V, initialVelocity: V, initialValue: V) =
        element.initialValue(targetValue, initialVelocity, initialValue)

    override fun isOneShot() = element.isOneShot()

    override fun velocityAt(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ): V = element.velocityAt(playTimeNanos, initialValue, targetValue, initialVelocity)
}
