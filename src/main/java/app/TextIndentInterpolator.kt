@file:JvmName("TextIndentInterpolator")

package app

/**
 * Each field is interpolated on its own by the same fraction.
 */
fun interpolate(start: TextIndent, stop: TextIndent, fraction: Float): TextIndent {
    val firstLine: Long = TextUnitMath.lerp(start.firstLine, stop.firstLine, fraction)
    val restLine: Long = TextUnitMath.lerp(start.restLine, stop.restLine, fraction)
    return TextIndent(firstLine, restLine)
}
