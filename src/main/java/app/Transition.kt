package app

import androidx.compose.animation.core.AnimationVector

/**
 * A snapshot of an animation from which the value and the velocity at a given play time can be
 * read.
 */
public interface Transition<T, V : AnimationVector> {
  /** The value at [playTimeNanos]. */
  public fun valueAt(playTimeNanos: Long): T

  /** The velocity vector at [playTimeNanos]. */
  public fun vectorAt(playTimeNanos: Long): V

  /** The duration of the animation in nanoseconds. */
  public val durationNanos: Long

  /** Returns whether the animation is finished at [playTimeNanos]. */
  public fun isFinishedAt(playTimeNanos: Long): Boolean

  /** The end value of the animation. */
  public val targetValue: T

  /** The converter between [T] and [V]. */
  public val typeConverter: TwoWayConverter<T, V>

  /** Whether the animation never finishes. */
  public val isInfinite: Boolean
}
