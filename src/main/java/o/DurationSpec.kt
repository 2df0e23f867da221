/*
 * Animation spec that gives Compose a fixed tween: vectorize builds a VectorizedTweenSpec from the
 * stored duration, extra (used as the delay in milliseconds) and easing, and equals and hashCode
 * use those same three values.
 */
package o

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.DurationBasedAnimationSpec
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorizedTweenSpec

class DurationSpec<T>(
  private val duration: Int = 300,
  private val extra: Int = 0,
  private val mode: Easing = FastOutSlowInEasing,
) : DurationBasedAnimationSpec<T> {
  /**
   * The converter is not used, because the tween works on the vectors directly.
   */
  override fun <V : AnimationVector> vectorize(radius: TwoWayConverter<T, V>): VectorizedTweenSpec<V> = VectorizedTweenSpec(duration, extra, mode)

  override fun equals(other: Any?): Boolean =
    other is DurationSpec<*> &&
      other.duration == duration &&
      other.extra == extra &&
      other.mode == mode

  /**
   * Hashes the same three fields that equals compares, so equal specs get equal hashes.
   */
  override fun hashCode(): Int = (duration * 31 + mode.hashCode()) * 31 + extra
}
