package o

import android.graphics.Path

/**
 * Equilateral triangle with side equal to size, centroid on the origin; for size 100, the base is
 * at y 28.9.
 */
internal val PointShapeTriangle: (Float) -> Path = {
  val r = it / 2.0f
  // distances of the base and of the apex from the centre
  val theta = Math.PI / 6
  val a = Math.tan(theta) * r
  val b = r / Math.cos(theta)

  Path().apply {
    // Canvas y grows downward, so the apex at -b lies above the base at +a.
    moveTo(0.0f, a.toFloat())
    lineTo(-r, a.toFloat())
    lineTo(0.0f, -b.toFloat())
    lineTo(r, a.toFloat())
    lineTo(0.0f, a.toFloat())
  }
}
