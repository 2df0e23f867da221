/*
 * Holds tween specs for Dp values and a helper that animates or snaps an Animatable to a target
 * width. The helper builds a spec from the hover interaction if there is one, else from the press
 * interaction. If neither is present, it snaps to the target at once.
 */
package o

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.ui.unit.Dp

object AnimationSpecs {
    /**
     * Easing curve shared by expand and fade. Collapse uses FastOutSlowInEasing instead.
     */
    private val easing: Easing = CubicBezierEasing(
        0.4f,
        0.0f,
        0.6f,
        1.0f
    )

    val collapse: TweenSpec<Dp> = TweenSpec(
        120,
        0,
        FastOutSlowInEasing
    )
    /**
     * Expand runs for 150 ms, longer than the 120 ms of collapse and fade, and none of the three
     * has a start delay.
     */
    val expand: TweenSpec<Dp> = TweenSpec(150, 0, easing)
    val fade: TweenSpec<Dp> = TweenSpec(120, 0, easing)

    suspend fun animateWidth(
        animatable: Animatable<Dp, *>,
        targetValue: Float,
        pressInteraction: Interaction?,
        hoverInteraction: Interaction?
    ) {
        val spec = when {
            // Hover is checked first, so when both interactions are non-null only the hover one
            // shapes the spec.
            hoverInteraction != null -> SpecFactory.hoverSpec(hoverInteraction)
            pressInteraction != null -> SpecFactory.pressSpec(pressInteraction)
            else -> null
        }
        // Without a spec, the width jumps straight to the target with no animation frames.
        if (spec != null) {
            animatable.animateTo(Dp(targetValue), spec)
        } else {
            animatable.snapTo(Dp(targetValue))
        }
    }
}
