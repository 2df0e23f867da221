/*
 * Pairs a size-to-offset function with a finite offset animation spec, using data-class equality.
 */
package app

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

internal data class Slide(
    val slideOffset: (IntSize) -> IntOffset,
    val animationSpec: FiniteAnimationSpec<IntOffset>,
)
