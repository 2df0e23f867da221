package app

import androidx.compose.animation.core.AnimationVector

/**
 * Bi-direction converter that converts [T] to an [AnimationVector] as well as converting the
 * other way around.
 */
public interface TwoWayConverter<T, V : AnimationVector> {
  /**
   * Maps a value to its vector; convertFromVector maps it back.
   */
  public val convertToVector: (T) -> V

  public val convertFromVector: (V) -> T
}
