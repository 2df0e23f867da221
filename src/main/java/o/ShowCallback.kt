/*
 * Turns the show notification into a function object that can be applied to any SessionCallbacks
 * receiver.
 */
package o

import kotlin.jvm.internal.Lambda

internal class ShowCallback : Lambda<Unit>(1), (SessionCallbacks) -> Unit {

    fun callShow(sessionCallbacks: SessionCallbacks) {
        sessionCallbacks.show()
    }

    override fun invoke(sessionCallbacks: SessionCallbacks) {
        callShow(sessionCallbacks)
    }

    /**
     * Holds no state, so one shared instance serves every call.
     */
    companion object {
        @JvmField
        val INSTANCE = ShowCallback()
    }
}
