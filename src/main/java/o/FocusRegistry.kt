/*
 * Keeps an insertion-ordered map from focus target nodes to their NodeState, along with a callback
 * list and an enabled flag. attach requires a non-null state and replaces any earlier state for
 * the same node. Both clearNodes and runCallbacks empty the map and reset the flag to false;
 * clearNodes first calls RemoteActionCompatParcelizer on every node, while runCallbacks first
 * invokes the queued callbacks.
 */
package o

import androidx.compose.ui.focus.FocusTargetNode

internal class FocusRegistry {

    private var enabled = false
    private val states = LinkedHashMap<FocusTargetNode, NodeState>()
    private val callbacks: FragmentLifecycleChangeInfo<() -> Unit> = FragmentLifecycleChangeInfo(arrayOfNulls<() -> Unit>(16), 0)

    fun stateOf(node: FocusTargetNode): NodeState? {
        return states[node]
    }

    fun attach(keymap: FocusTargetNode, state: NodeState?) {
        // A null state throws IllegalStateException instead of being stored.
        states[keymap] = state ?: throw IllegalStateException("requires a non-null focus state".toString())
    }

    private fun enable() {
        enabled = true
    }

    private fun clearNodes() {
        for (key in states.keys) {
            key.RemoteActionCompatParcelizer()
        }
        states.clear()
        enabled = false
    }

    // Runs every registered callback, then resets the registry.
    private fun runCallbacks() {
        val callbacks = this.callbacks
        val size = callbacks.write()
        if (size > 0) {
            val content = callbacks.`MediaBrowserCompat$CustomActionResultReceiver`()
            var i = 0
            // Callbacks run in index order up to the count from write(); the do-while is entered
            // only when that count is positive.
            do {
                (content[i] as () -> Unit).invoke()
                i++
            } while (i < size)
        }
        this.callbacks.RemoteActionCompatParcelizer()
        states.clear()
        enabled = false
    }
}
