/*
 * Drives a one-dimensional spring animation toward a target offset, taking its direction from the
 * fling velocity, and reports each new value to the caller's update callback.
 */
package o

import kotlin.math.absoluteValue
import kotlin.math.sign

/**
 * SpringAnimator runs a spring animation specified by the given [spring],
 * reporting progress through the update callback.
 */
private class SpringAnimator(private val spring: SpringSpec<Float>) :
    Animator<Float, AnimationVector1D> {
    override suspend fun animate(
        initialValue: PositionProvider,
        targetValue: Float,
        velocity: Float,
        update: (Float) -> Unit,
    ): AnimationResult<Float, AnimationVector1D> {
        // The state starts at zero so that the animated value is an offset from the current
        // position, moving at the fling velocity.
        val initialState = AnimationState(
            value = 0f,
            velocity = velocity
        )
        // The target's size is kept but its sign follows the velocity: with target -120 and
        // velocity 300 the offset is 120, and a zero velocity gives 0.
        return animate(
            position = initialValue,
            targetOffset = targetValue.absoluteValue * velocity.sign,
            distance = targetValue,
            initialState = initialState,
            animationSpec = spring,
            animateBy = update
        )
    }
}
