/*
 * Suspend contract that combines two values inside a ScrollScope into an AnimationOutcome, given a
 * transform callback.
 */
package o

import androidx.compose.animation.core.AnimationVector
import androidx.compose.foundation.gestures.ScrollScope

internal interface Merger<T, V : AnimationVector> {
  suspend fun merge(
    provider: ScrollScope,
    first: T,
    second: T,
    transform: (T) -> Unit,
  ): AnimationOutcome<T, V>
}
