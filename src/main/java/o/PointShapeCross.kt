/*
 * Builds a plus-shaped outline centred on the origin, spanning the full size, with arms 15% of the
 * size wide.
 */
package o

import android.graphics.Path

internal val PointShapeCross: (Float) -> Path = {
  val r = it / 2.0f
  val k = it / 100.0f * 15.0f / 2.0f
  Path().apply {
    moveTo(-r, -k)
    lineTo(-k, -k)
    lineTo(-k, -r)
    lineTo(k, -r)
    lineTo(k, -k)
    lineTo(r, -k)
    lineTo(r, k)
    lineTo(k, k)
    lineTo(k, r)
    lineTo(-k, r)
    lineTo(-k, k)
    lineTo(-r, k)
    lineTo(-r, -k)
    lineTo(-k, -k)
  }
}
