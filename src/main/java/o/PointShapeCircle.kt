/*
 * Builds an origin-centred clockwise circle whose diameter equals the given size.
 */
package o

import android.graphics.Path

internal val PointShapeCircle: (Float) -> Path = {
  Path().apply {
    addCircle(0.0f, 0.0f, it / 2.0f, Path.Direction.CW)
  }
}
