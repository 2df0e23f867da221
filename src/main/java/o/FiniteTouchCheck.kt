package o

import android.view.MotionEvent

object FiniteTouchCheck {
  /**
   * Whether the raw x and y coordinates of the pointer at [index] in [event] are both finite.
   */
  fun isFiniteTouch(event: MotionEvent, index: Int): Boolean {
    val x = event.getRawX(index)
    if (x.isInfinite() || x.isNaN()) {
      return false
    }

    // Reached only after x has passed, so y is read only then.
    val y = event.getRawY(index)
    if (y.isInfinite() || y.isNaN()) {
      return false
    }

    return true
  }
}
