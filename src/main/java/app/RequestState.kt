/*
 * Exposes a Boolean State that becomes true once the current StateSource resource succeeds. The
 * holder is built only after the source is ready. A status of 1 yields a constant true; any other
 * status yields a mutable false that a registered listener flips to true. The listener then swaps
 * the cache to a constant true, or to a constant false on error.
 */
package app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class RequestState : LoginMethodHandler {
    // Built right away when the source is already ready, otherwise on first access.
    private var cachedResult: State<Boolean>? =
        if (StateSource.isReady()) createHolder() else null

    override val result: State<Boolean>
        get() {
            // Nothing is cached before the source is ready, so each read rechecks it and returns
            // false meanwhile.
            return cachedResult ?: if (StateSource.isReady()) {
                createHolder().also { cachedResult = it }
            } else {
                ConstantValues.falseValue()
            }
        }

    private fun createHolder(): State<Boolean> {
        val resource = StateSource.current()

        return if (resource.status() == 1) {
            ConstantValues.Constant(true)
        } else {
            // Starts as false and is switched to true once the source reports success.
            mutableValueOf(false).also { colors ->
                val listener = StateListener(colors, this)

                resource.addListener(listener)
            }
        }
    }

    class StateListener(
        private val colors: MutableState<Boolean>,
        private val state: RequestState
    ) : StateSource.Listener() {
        override fun onSuccess() {
            colors.value = true

            state.cachedResult = ConstantValues.Constant(true)
        }

        /**
         * The mutable state already handed out stays false; only later reads get the cached
         * constant.
         */
        override fun onError(e: Throwable) {
            state.cachedResult = ConstantValues.falseValue()
        }
    }
}
