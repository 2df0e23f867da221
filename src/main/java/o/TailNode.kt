/*
 * Node-chain link whose isSet reports whether it is currently added: onAdded sets it, onRemoved
 * clears it.
 */
package o

class TailNode : NodeChain.LinkedNode() {
    private var flag = false

    val isSet: Boolean
        get() = flag

    init {
        read(0)
    }

    override fun onRemoved() {
        flag = false
    }

    override fun onAdded() {
        flag = true
    }

    override fun toString(): String {
        return "<tail>"
    }
}
