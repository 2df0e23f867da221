/*
 * Builds a TargetBasedAnimation from plain values and gives an animation's length in milliseconds.
 */
package app

import androidx.compose.animation.core.Animation
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.TwoWayConverter

internal val Animation<*, *>.durationMillis: Long
  get() {
    // Integer division truncates, so 1,999,999 ns gives 1 ms.
    return (durationNanos / 1_000_000L)
  }

internal fun <T, V : AnimationVector> createTransitionData(
  animationSpec: AnimationSpec<T>,
  converter: TwoWayConverter<T, V>,
  initialValue: T,
  targetValue: T,
  initialVelocity: T,
): TargetBasedAnimation<T, V> {
  // The starting velocity is passed as T and converted with the same converter the animation uses.
  val initialVelocityVector = converter.convertToVector(initialVelocity)
  return TargetBasedAnimation(
    animationSpec,
    converter,
    initialValue,
    targetValue,
    initialVelocityVector,
  )
}
