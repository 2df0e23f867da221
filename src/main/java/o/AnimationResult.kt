/*
 * Pairs the final state of an animation with the reason it ended, and renders both in its string
 * form.
 */
package o

import androidx.compose.animation.core.AnimationEndReason
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector

class AnimationResult<T, V : AnimationVector>(
    val endState: AnimationState<T, V>,
    val endReason: AnimationEndReason
) {

    override fun toString(): String {
        return "AnimationResult(endReason=$endReason, endState=$endState)"
    }
}
