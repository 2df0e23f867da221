package app

/**
 * Interpolates between two values, keeping the result within 1..1000.
 *
 * @param start value at the start
 * @param stop value at the end
 * @param fraction position between [start] and [stop]
 */
fun interpolate(
    start: BoundedValue,
    stop: BoundedValue,
    fraction: Float
): BoundedValue {
    // The clamp runs after interpolation, so an overshoot to 1200 still yields 1000.
    val value = interpolate(start.itemValue(), stop.itemValue(), fraction)
        .coerceIn(1, 1000)
    return BoundedValue(value)
}
