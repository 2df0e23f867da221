/*
 * Traces an origin-centred X outline filling a square of the given size; bar thickness follows k,
 * 7.5% of the size.
 */
package o

import android.graphics.Path

internal val PointShapeX: (Float) -> Path = {
  val r = it / 2.0f
  val k = it / 100.0f * 15.0f / 2.0f
  Path().apply {
    moveTo(0.0f, -k)
    lineTo(r - k, -r)
    lineTo(r, -r + k)
    lineTo(k, 0.0f)
    lineTo(r, r - k)
    lineTo(r - k, r)
    lineTo(0.0f, k)
    lineTo(-r + k, r)
    lineTo(-r, r - k)
    lineTo(-k, 0.0f)
    lineTo(-r, -r + k)
    lineTo(-r + k, -r)
    lineTo(0.0f, -k)
    lineTo(r - k, -r)
  }
}
