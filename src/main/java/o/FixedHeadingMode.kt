package o

/**
 * A mode (screen) that holds the heading fixed: while [hasFixedHeading], the orientation sensor
 * manager sends [fixedHeading] instead of the sensor or course heading.
 */
interface FixedHeadingMode {

    /** The heading is fixed now. */
    val hasFixedHeading: Boolean

    /** The fixed heading, in degrees. */
    fun fixedHeading(): Double
}
