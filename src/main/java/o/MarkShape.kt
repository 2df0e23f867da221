package o

/**
 * Shape of a point mark, the SLD "WellKnownName" values.
 */
enum class MarkShape {
    SQUARE,
    CIRCLE,
    TRIANGLE,
    STAR,
    CROSS,
    X
}
