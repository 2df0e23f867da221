package o

import android.view.ViewConfiguration
import androidx.compose.animation.SplineBasedFloatDecayAnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.generateDecayAnimationSpec
import androidx.compose.ui.platform.LocalDensity

/**
 * Read once during file initialization and reused on every later call.
 */
private val scrollFriction = ViewConfiguration.getScrollFriction()

fun getScrollFriction() = scrollFriction

/**
 * A composable function that returns a [DecayAnimationSpec]. It is remembered and
 * created again when the current density changes.
 */
@androidx.compose.runtime.Composable
fun <T> rememberZoomState(): DecayAnimationSpec<T> {
    // Only the density value keys remember, so other changes to LocalDensity keep the old
    // spec.
    val currentZoomTransitionDuration = LocalDensity.current
    val zoomTransitionDuration = currentZoomTransitionDuration.density
    val states = androidx.compose.runtime.remember(zoomTransitionDuration) { // recreate state on density changes
        SplineBasedFloatDecayAnimationSpec(currentZoomTransitionDuration).generateDecayAnimationSpec<T>()
    }
    return states
}
