package o

/**
 * Formats the values shown on the levels (steps) of a scale: adjusts and measures the distance of
 * each level in pixels, labels it, and counts what it has formatted.
 */
abstract class LevelValueFormatter {

    /** Distance in pixels the level is drawn at. */
    abstract fun adjust(level: Int, distancePx: Double): Double

    /** Length in pixels of the level's value. */
    abstract fun measure(level: Int, distancePx: Double): Double

    /** Label of the level's value. */
    abstract fun label(level: Int, distanceMeters: Double): CharSequence

    /** Count of the values formatted so far. */
    abstract fun count(): Int
}
