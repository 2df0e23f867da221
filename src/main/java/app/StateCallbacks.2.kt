/*
 * Holds up to six optional handlers that each take a CallbackState, and compares instances by the
 * handlers they hold.
 */
package app

// Optional handlers, each called with a [CallbackState].
class StateCallbacks(
    val callback1: ((CallbackState) -> Unit)? = null,
    val callback2: ((CallbackState) -> Unit)? = null,
    val callback3: ((CallbackState) -> Unit)? = null,
    val callback4: ((CallbackState) -> Unit)? = null,
    val callback5: ((CallbackState) -> Unit)? = null,
    val callback6: ((CallbackState) -> Unit)? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StateCallbacks) {
            return false
        }
        // Function values compare with their own equals, so two instances match only when each
        // slot holds equal handlers or both slots are null.
        return callback1 == other.callback1 &&
            callback2 == other.callback2 &&
            callback3 == other.callback3 &&
            callback4 == other.callback4 &&
            callback5 == other.callback5 &&
            callback6 == other.callback6
    }

    override fun hashCode(): Int {
        // Combines the slot hashes with factor 31, a null counting as 0, which keeps equal
        // instances at equal hashes.
        var result = callback1?.hashCode() ?: 0
        result = result * 31 + (callback2?.hashCode() ?: 0)
        result = result * 31 + (callback3?.hashCode() ?: 0)
        result = result * 31 + (callback4?.hashCode() ?: 0)
        result = result * 31 + (callback5?.hashCode() ?: 0)
        result = result * 31 + (callback6?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * One shared instance with every slot null; defaultInstance returns it each time.
         */
        private val DEFAULT = StateCallbacks()

        fun defaultInstance(): StateCallbacks {
            return DEFAULT
        }
    }
}
