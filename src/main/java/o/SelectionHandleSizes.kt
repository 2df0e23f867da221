package o

/**
 * Width of the selection handle.
 */
val handleWidth = Dimension.of(25.0f)

/**
 * Height of the selection handle.
 */
val handleHeight = Dimension.of(25.0f)

/**
 * Key for the selection handle info.
 */
val selectionHandleInfoKey: PropertyKey<SelectionHandleInfo> =
    PropertyKey<SelectionHandleInfo>("SelectionHandleInfo")

/**
 * Moves the packed position one unit up.
 * @param long packed position.
 * @return adjusted packed position.
 */
fun adjustedCoordinates(long: Long): Long {
    // Only y changes, one unit lower, and x stays as it is; for example (10, 5) becomes (10, 4).
    return Points.pack(
        PackedPoint.x(long),
        PackedPoint.y(long) - 1.0f)
}
