/*
 * Traces an origin-centred square outline whose side equals the given size.
 */
package o

import android.graphics.Path

internal val PointShapeSquare: (Float) -> Path = {
  val a = it / 2.0f
  val fh = -a
  val th = a
  Path().apply {
    moveTo(fh, fh)
    lineTo(th, fh)
    lineTo(th, th)
    lineTo(fh, th)
    lineTo(fh, fh)
  }
}
