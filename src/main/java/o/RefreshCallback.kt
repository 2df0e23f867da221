/*
 * Turns the refresh notification into a function object that can be applied to any
 * SessionCallbacks receiver.
 */
package o

import kotlin.jvm.internal.Lambda

internal class RefreshCallback : Lambda<Unit>(1), (SessionCallbacks) -> Unit {

    fun callRefresh(sessionCallbacks: SessionCallbacks) {
        sessionCallbacks.refresh()
    }

    override fun invoke(sessionCallbacks: SessionCallbacks) {
        callRefresh(sessionCallbacks)
    }

    /**
     * Holds no state, so one shared instance serves every call.
     */
    companion object {
        @JvmField
        val INSTANCE = RefreshCallback()
    }
}
