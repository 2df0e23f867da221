/*
 * Drives one Dp value through an Animatable, picking among a default and three state values by the
 * runtime type of the current interaction. animateFor records the interaction and passes the move
 * to doAction.write. update swaps in new values and snaps straight to the current target. state
 * exposes the live value for reading.
 */
package app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import o.doAction
import o.setDelayedApplicationOfInitialState
import o.setInteractionEnabled
import o.setScene
import o.setTransitionState

private class CommandName(defaultValue: Dp, firstStateValue: Dp, secondStateValue: Dp, thirdStateValue: Dp) {
    private var defaultValue: Dp
    private var firstStateValue: Dp
    private var secondStateValue: Dp
    private var thirdStateValue: Dp
    private var targetInteraction: setInteractionEnabled? = null
    private var lastInteraction: setInteractionEnabled? = null
    private val animatable: Animatable<Dp, AnimationVector1D>

    init {
        this.defaultValue = defaultValue
        this.firstStateValue = firstStateValue
        this.secondStateValue = secondStateValue
        this.thirdStateValue = thirdStateValue
        this.animatable = Animatable(defaultValue, Dp.VectorConverter)
    }


    /**
     * A null interaction or any unmatched type yields defaultValue.
     */
    private fun targetFor(interaction: setInteractionEnabled?): Dp {
        return when (interaction) {
            is setTransitionState.read -> this.firstStateValue
            is setScene.CustomActionResultReceiver -> this.secondStateValue
            is setDelayedApplicationOfInitialState.read -> this.thirdStateValue
            else -> this.defaultValue
        }
    }

    suspend fun update(defaultValue: Dp, firstStateValue: Dp, secondStateValue: Dp, thirdStateValue: Dp) {
        this.defaultValue = defaultValue
        this.firstStateValue = firstStateValue
        this.secondStateValue = secondStateValue
        this.thirdStateValue = thirdStateValue
        step()
    }

    private suspend fun step() {
        // targetInteraction stays null until animateFor runs, so update alone snaps to
        // defaultValue.
        val target: Dp = targetFor(targetInteraction)
        // When new values leave the current target unchanged, no snap happens and lastInteraction
        // is left as it was.
        if (animatable.targetValue != target) {
            try {
                animatable.snapTo(target)
            } finally {
                // Recorded even when the snap is cancelled
                lastInteraction = targetInteraction
            }
        }
    }

    suspend fun animateFor(interaction: setInteractionEnabled?) {
        val target = targetFor(interaction)
        // Stored before animating, so an update that runs during the animation snaps to this
        // interaction's target.
        targetInteraction = interaction
        try {
            if (animatable.targetValue != target) {
                // Receives the previous interaction along with the new one. Nothing is called when
                // the target is already current.
                doAction.write(animatable, target, lastInteraction, interaction)
            }
        } finally {
            // Recorded even when the animation is cancelled
            lastInteraction = interaction
        }
    }

    /**
     * Read-only view of the animated value.
     */
    fun state(): State<Dp> {
        return animatable.asState()
    }
}
