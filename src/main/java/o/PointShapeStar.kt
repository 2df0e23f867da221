package o

import android.graphics.Path
import kotlin.math.cos
import kotlin.math.sin

internal val PointShapeStar: (Float) -> Path = {

  /**
   * Add next star path point
   * @param angle current angle in degrees
   * @param radius radius of this point
   */
  fun Path.addStarPoint(angle: Float, radius: Float) {
    // 57.29577951308232 is degrees per radian, so the angle is converted to radians.
    val xP = radius * cos(angle / 57.29577951308232)
    // y is negated because canvas y grows downward, so 90 degrees points up.
    val yP = -(radius * sin(angle / 57.29577951308232))
    lineTo(xP.toFloat(), yP.toFloat())
  }

  // outer radius of the star
  val extRadius = it / 2.0f
  Path().apply {
    moveTo(0.0f, -extRadius)
    // Odd i gives inner points at half radius; i 10 returns to the top tip at 450 degrees.
    for (i in 1..11) {
      val radius = if (i % 2 == 0) {
        extRadius
      } else {
        extRadius / 2.0f
      }
      addStarPoint(i * 36.0f + 90.0f, radius)
    }
  }
}
