/*
 * Captures two booleans and forwards them, unchanged and in order, to setFlags on whichever
 * SessionCallbacks it is invoked with.
 */
package o

import kotlin.jvm.internal.Lambda

internal class FlagsCallback(
    private val enabled: Boolean,
    private val value: Boolean
) : Lambda<Unit>(1), (SessionCallbacks) -> Unit {

    fun callSetFlags(sessionCallbacks: SessionCallbacks) {
        sessionCallbacks.setFlags(enabled, value)
    }

    override fun invoke(sessionCallbacks: SessionCallbacks) {
        callSetFlags(sessionCallbacks)
    }
}
