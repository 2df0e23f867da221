/*
 * Turns the clear notification into a function object that can be applied to any SessionCallbacks
 * receiver.
 */
package o

import kotlin.jvm.internal.Lambda

internal class ClearCallback : Lambda<Unit>(1), (SessionCallbacks) -> Unit {

    fun callClear(sessionCallbacks: SessionCallbacks) {
        sessionCallbacks.clear()
    }

    override fun invoke(sessionCallbacks: SessionCallbacks) {
        callClear(sessionCallbacks)
    }

    /**
     * Holds no state, so one shared instance serves every call.
     */
    companion object {
        @JvmField
        val INSTANCE = ClearCallback()
    }
}
