@file:JvmName("NtripEditParamsViewModel_HiltModules\$KeyModule")

package o

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Returns [defined] unchanged when [f] is 1, otherwise wraps it in a layer using [f].
 */
fun withValue(defined: Modifier, f: Float): Modifier {
    // An alpha of exactly 1 returns the same modifier, with no extra clipped layer.
    return if (f != 1f) {
        defined.graphicsLayer(alpha = f, clip = true)
    } else defined
}
