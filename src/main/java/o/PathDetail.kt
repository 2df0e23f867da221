package o

/**
 * Levels of path detail, each given as a number of points.
 *
 */
enum class PathDetail(val points: Int) {
    /**
     * Default, 4 points
     */
    BASE(4),

    /**
     * High, 16 points
     */
    CURVE(16);

    /** Points along the path (same as [points]). */
    val width: Int get() = points
}
