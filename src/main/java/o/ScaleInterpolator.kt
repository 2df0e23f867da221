package o

/**
 * The x and y axes are interpolated separately with the same fraction.
 */
fun interpolate(
    start: ScaleFactor,
    stop: ScaleFactor,
    fraction: Float
): ScaleFactor {
    return ScaleFactor(
        MathUtils.lerp(start.x, stop.x, fraction),
        MathUtils.lerp(start.y, stop.y, fraction)
    )
}
