package app

/**
 * Radar threat with its number, distance and speed.
 */
data class RadarThreat(
    val number: Int,
    val distance: Int,
    val speed: Int
)
