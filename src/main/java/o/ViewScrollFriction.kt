package o

import android.view.ViewConfiguration

/**
 * Read once during file initialization and reused on every later call.
 */
private val scrollFriction = ViewConfiguration.getScrollFriction()

fun getScrollFriction() = scrollFriction

/**
 * A composable function that returns a [DecaySpec]. It is remembered and
 * created again when the current density changes.
 */
@androidx.compose.runtime.Composable
fun <T> rememberZoomState(): DecaySpec<T> {
    // Only the density value keys remember, so other changes to LocalScreenDensity keep the old
    // spec.
    val currentZoomTransitionDuration = LocalScreenDensity.current
    val zoomTransitionDuration = currentZoomTransitionDuration.density
    val states = androidx.compose.runtime.remember(zoomTransitionDuration) { // recreate state on density changes
        toDecaySpec<T>(
                FlingDecaySpec(currentZoomTransitionDuration)
        )
    }
    return states
}
