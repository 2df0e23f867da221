package o

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.unit.Dp

/**
 * Picks the animation of a width when an interaction (press, drag, hover, focus) begins or ends.
 */
object SpecFactory {

    /**
     * Spec for moving to the width of the [interaction] that has begun: [AnimationSpecs.collapse];
     * null for an interaction that changes no width.
     */
    fun hoverSpec(interaction: Interaction): AnimationSpec<Dp>? {
        return when (interaction) {
            is PressInteraction.Press, is DragInteraction.Start,
            is HoverInteraction.Enter, is FocusInteraction.Focus -> AnimationSpecs.collapse
            else -> null
        }
    }

    /**
     * Spec for moving back from the width of the [interaction] that has ended: [AnimationSpecs.fade]
     * after a hover, [AnimationSpecs.expand] after the others; null for an interaction that changes
     * no width.
     */
    fun pressSpec(interaction: Interaction): AnimationSpec<Dp>? {
        return when (interaction) {
            is HoverInteraction.Enter -> AnimationSpecs.fade
            is PressInteraction.Press, is DragInteraction.Start,
            is FocusInteraction.Focus -> AnimationSpecs.expand
            else -> null
        }
    }
}
