/*
 * Immutable pair of a final value and the animation state that produced it, handed back as the
 * result of one animation run.
 */
package o

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector

internal class AnimationOutcome<T,V: AnimationVector> (
  private val value : T,
  private val state: AnimationState<T,V>
){
  fun getState(): AnimationState<T, V>{
    return state
  }
  fun getValue(): T {
    return value
  }

  /**
   * Returns the same state object as getState.
   */
  fun state(): AnimationState<T, V>{
    return state
  }
}
