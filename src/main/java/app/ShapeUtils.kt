/*
 * Resolves each ShapeKey to a Compose shape from a Shapes set. The Top and End variants are
 * derived by zeroing corners of the base shape, and currentValue reads the theme's shapes during
 * composition.
 */
package app

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

internal val LocalShapes = staticCompositionLocalOf { Shapes() }

/**
 * Leaves only the top corners rounded, which is why every Top key uses this helper.
 */
fun CornerBasedShape.bottomCorners(): CornerBasedShape = this.copy(
  bottomEnd = CornerSize(0.dp),
  bottomStart = CornerSize(0.dp),
)

/**
 * Zeroes both start-side corners, leaving the top-end and bottom-end corners rounded.
 */
fun CornerBasedShape.endCorners(): CornerBasedShape = this.copy(
  topStart = CornerSize(0.dp),
  bottomStart = CornerSize(0.dp),
)

fun toShape(shapes: Shapes, key: ShapeKey): Shape {
  // This when has no else, so adding a new ShapeKey will not compile until it is mapped here.
  return when (key) {
    ShapeKey.CornerNone -> RectangleShape
    ShapeKey.CornerExtraSmall -> shapes.extraSmall
    ShapeKey.CornerExtraSmallTop -> shapes.extraSmall.bottomCorners()
    ShapeKey.CornerSmall -> shapes.small
    ShapeKey.CornerMedium -> shapes.medium
    ShapeKey.CornerLarge -> shapes.large
    ShapeKey.CornerLargeTop -> shapes.large.bottomCorners()
    ShapeKey.CornerLargeEnd -> shapes.large.endCorners()
    ShapeKey.CornerExtraLarge -> shapes.extraLarge
    ShapeKey.CornerExtraLargeTop -> shapes.extraLarge.bottomCorners()
    ShapeKey.CornerFull -> CircleShape
  }
}

val ShapeKey.currentValue: Shape
  @Composable
  @ReadOnlyComposable
  get() = toShape(AppTheme.shapes, this)
