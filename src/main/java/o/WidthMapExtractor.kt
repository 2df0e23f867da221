/*
 * Passes pixel distances through unchanged at every level and labels every value with the fixed
 * text "W", ignoring level and distance.
 */
package o

class WidthMapExtractor : LevelValueFormatter() {

    override fun adjust(level: Int, distancePx: Double): Double = distancePx

    override fun measure(level: Int, distancePx: Double): Double = distancePx

    override fun label(
            level: Int,
            distanceMeters: Double): CharSequence = "W"

    private var total = 0

    override fun count(): Int = total
}
