package o

import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.collection.mutableVectorOf

/**
 * Holds child nodes and passes each call on to all of them.
 */
open class CurrentResponse {
    val nodes: MutableVector<Snow> = mutableVectorOf()

    /**
     * Calls accept on all children; returns true if any of them returned true.
     */
    open fun accept(t: Classifier<Item>, service: PagingEntity, info: Filter, lock: Boolean): Boolean {
        var overlaps = false
        // Every child is called even after one returns true; the result is an OR without
        // short-circuit.
        nodes.forEach { node ->
            if (node.accept(t, service, info, lock)) {
                overlaps = true
            }
        }
        return overlaps
    }

    /**
     * Calls process on all children; returns true if any of them returned true.
     */
    open fun process(t: Classifier<Item>, service: PagingEntity, info: Filter, lock: Boolean): Boolean {
        var overlaps = false
        nodes.forEach { node ->
            if (node.process(t, service, info, lock)) {
                overlaps = true
            }
        }
        return overlaps
    }

    /**
     * Calls visit on all children, then removes the flagged ones.
     * Returns true if any child returned true.
     */
    open fun visit(info: Filter): Boolean {
        var overlaps = false
        nodes.forEach { node ->
            if (node.visit(info)) {
                overlaps = true
            }
        }

        // Runs after all children have visited, so flags set during visit remove those children in
        // the same call.
        finish(info)
        return overlaps
    }

    /**
     * Resets all children.
     */
    open fun reset() {
        nodes.forEach { node ->
            node.reset()
        }
    }

    /**
     * Removes all children.
     */
    fun clear() {
        nodes.clear()
    }

    /**
     * Removes and resets children that are no longer valid, prunes the rest.
     */
    fun prune() {
        var i = 0
        // i advances only when the node stays, because removeAt shifts the next node into index i.
        while (i < nodes.size) {
            val node: Snow = nodes[i]
            if (!node.info().valid()) {
                nodes.removeAt(i)
                // A removed node is reset but not pruned; only nodes that stay are pruned.
                node.reset()
            } else {
                i++
                node.prune()
            }
        }
    }

    /**
     * Removes all children whose flag is set.
     */
    open fun finish(info: Filter) {
        // Walking from the end keeps indices of nodes not yet checked stable while removing.
        for (i in nodes.size - 1 downTo 0) {
            if (nodes[i].flag().isSet()) {
                nodes.removeAt(i)
            }
        }
    }
}
