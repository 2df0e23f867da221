/*
 * Creates a back-press callback that runs the given lambda, registers it with this dispatcher and
 * returns it.
 */
package o

import androidx.activity.OnBackPressedCallback as BackPressCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.LifecycleOwner as CallbackOwner

fun OnBackPressedDispatcher.createCallback(
    owner: CallbackOwner? = null,
    enabled: Boolean = true,
    onBack: BackPressCallback.() -> Unit
): BackPressCallback {
    val callback = object : BackPressCallback(enabled) {
        override fun handleOnBackPressed() {
            onBack()
        }
    }
    // With an owner, the callback is tied to that lifecycle; without one, it stays registered
    // until it is removed.
    if (owner != null) {
        addCallback(owner, callback)
    } else {
        addCallback(callback)
    }
    return callback
}
