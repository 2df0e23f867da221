package app

/**
 * Returns the value the vectorized spec computes from the given start value and velocity.
 */
fun SpecFactory<Float>.calculateTargetValue(initialValue: Float, initialVelocity: Float): Float {
    // Both floats become one-element vectors, and the single component is read back.
    return vectorize(Float.vectorConverter)
        .getValueFromVector(animationVectorOf(initialValue), animationVectorOf(initialVelocity))
        .value
}

/**
 * Defaults give a damping ratio of 1 and a stiffness of 0.1.
 */
fun <T> createSpec(
    dampingRatio: Float = 1f, stiffness: Float = 0.1f
): SpecFactory<T> {
    return createFactory(SpringSpecImpl(dampingRatio, stiffness))
}

/**
 * The spec is float-based, and T only types the returned factory.
 */
fun <T> createFactory(spec: FloatSpec): SpecFactory<T> {
    return SpringSpecFactory(spec)
}
