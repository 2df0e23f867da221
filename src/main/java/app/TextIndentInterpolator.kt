/*
 * Interpolates two text indents, the first-line and rest-line values separately; for example, a
 * fraction of 0.5 between 0.sp and 10.sp gives 5.sp.
 */
@file:JvmName("TextIndentInterpolator")

package app

import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.lerp

fun interpolate(start: TextIndent, stop: TextIndent, fraction: Float): TextIndent {
    val firstLine: TextUnit = lerp(start.firstLine, stop.firstLine, fraction)
    val restLine: TextUnit = lerp(start.restLine, stop.restLine, fraction)
    return TextIndent(firstLine, restLine)
}
