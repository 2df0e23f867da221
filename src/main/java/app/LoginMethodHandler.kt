package app

import androidx.compose.runtime.State

/**
 * Tells whether the shared emoji font has loaded, as state that a composition reads and is
 * recomposed on.
 */
interface LoginMethodHandler {
    val result: State<Boolean>
}
